/*
 * Tracks how far a toolbar should slide off screen as a RecyclerView scrolls. It keeps an offset
 * between zero and the toolbar height and passes it to onMoved on each scroll event, so the
 * subclass can move the toolbar.
 */
package com.briterio.base.view;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private Toolbar mToolbar;
    private int mToolbarOffset = 0;
    private int mToolbarHeight = -1;

    public HidingScrollListener(@NonNull Toolbar toolbar) {
        mToolbar = toolbar;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mToolbarHeight = mToolbar.getHeight();
        clipToolbarOffset();
        // The reported offset is clipped before this event's dy is added, so it lags by one event.
        // With height 100, offset 90 and dy 30, the offset becomes 120 and is reported as 100 on
        // the next scroll.
        onMoved(mToolbarOffset);

        if((mToolbarOffset < mToolbarHeight && dy>0) || (mToolbarOffset > 0 && dy<0)) {
            mToolbarOffset += dy;
        }
    }

    /**
     * Clip offset to an appropriate height
     */
    private void clipToolbarOffset() {
        mToolbarHeight = mToolbar.getHeight();
        if(mToolbarOffset > mToolbarHeight){
            mToolbarOffset = mToolbarHeight;
        } else if(mToolbarOffset < 0) {
            mToolbarOffset = 0;
        }

    }

    /**
     * Called on moved to display.
     *
     * @param toolbarOffset Current offset (0 - [{@link Toolbar} height]) of the toolbar.
     */
    public abstract void onMoved(int toolbarOffset);

}
