// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: the view that shows a
// HuaweiMap. The map exists from onCreate until onDestroy; getMapAsync hands it over (on the main thread) once
// it exists. A tap reports a click to the map; a drag scrolls the camera.
package com.huawei.hms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.huawei.hms.maps.camera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private HuaweiMap map;
    private boolean ambient;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        MapsInitializer.initialize(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new HuaweiMap(this);
        }
        Bundle camera = savedInstanceState != null ? savedInstanceState.getBundle(STATE_CAMERA) : null;
        if (camera != null) {
            map.restoreCamera(camera);
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        invalidate();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    // The stand-in draws on demand and loads nothing in the background, so starting, resuming, pausing,
    // stopping and low memory leave it as it is.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        if (map != null) {
            map.stopAnimation();
        }
        map = null;
        waiting.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            outState.putBundle(STATE_CAMERA, map.saveCamera());
        }
    }

    /** ambient (always-on) mode: the map is drawn on black */
    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
        invalidate();
    }

    public void onExitAmbient() {
        ambient = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.onLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.draw(canvas, ambient);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return false;
        }
        // Only one-finger drags and taps are read here; a second finger's down and up events fall
        // to the default branch, so pinch zoom, two-finger rotation and tilt change nothing in
        // this stub, unlike Map Kit's map view, which handles those gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY, false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY, true);
                } else {
                    map.onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
