/*
 * Gives every item the same offsets from one size in pixels, whatever its position.
 */
package co.selrania.android.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given size between the items of a RecyclerView (list or grid): each item gets
 * half of it on every side, so neighbours end up one full gap apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpaceItemDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int half = mSpace / 2;
        // Odd sizes split unevenly: 5 gives 2 on the left and top and 3 on the right and bottom,
        // so neighbours are still 3 + 2 = 5 apart.
        outRect.set(half, half, mSpace - half, mSpace - half);
    }
}
