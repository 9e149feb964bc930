/*
 * Scroll view that takes every touch for itself, passes each one to a gesture detector that turns
 * vertical flings into swipe callbacks, and scrolls only while scrollingEnabled is true.
 */
package com.briterio.fullmap.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ScrollView

import androidx.core.view.GestureDetectorCompat

/**
 * Custom ScrollView in order to allow enabling or disabling scrolling from the parent view.
 */
class ToggleScrollView
(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs), GestureDetector.OnGestureListener {
    var scrollingEnabled = true
    var onSwipeDown: (() -> Unit)? = null
    var onSwipeUp: (() -> Unit)? = null

    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, this)

    // Intercepting every event means child views never get touches.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(ev)
        // The detector sees events even with scrolling off, so swipes still fire; returning true
        // then consumes the event without scrolling.
        return if (scrollingEnabled) super.onTouchEvent(ev) else true
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent?) {

    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        // Negative Y velocity is an upward fling; a velocity of zero calls neither callback.
        if (velocityY < 0) {
            onSwipeUp?.invoke()
        } else if (velocityY > 0) {
            onSwipeDown?.invoke()
        }
        return true
    }
}
