/*
 * Lets pull-to-refresh start only when the feed list is at its top.
 */
package androidx.core.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.briterio.feed.view.FeedListView

class FeedSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    /**
     * False only when item 0 is fully visible. A missing FeedListView, another layout manager or
     * an empty list (position -1) yields true, which blocks refresh.
     */
    override fun canChildScrollUp() = (0 until childCount)
        .map(this::getChildAt)
        .firstOrNull { it is FeedListView }
        ?.let { it as? FeedListView }
        ?.layoutManager
        ?.let { it as? LinearLayoutManager }
        ?.let { it.findFirstCompletelyVisibleItemPosition() != 0 }
        ?: true
}
