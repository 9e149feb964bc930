/*
 * Attaches a long-click listener that shows a short toast placed next to the pressed view.
 * Placement reads the view's position on screen and the window's visible frame. It then puts the
 * toast above or below the view, depending on whether an estimated toast height fits above it.
 */
package co.selrania.android.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Shows a "cheat sheet" (a Toast with a short description) near a view when it is long-pressed,
 * as the action bar does for its icon-only items.
 */
public class CheatSheet {
    /**
     * Estimated height of a toast, used to decide whether it fits above the view.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Sets up a cheat sheet for the view: a long press shows the given text.
     * This replaces any long-click listener the view had.
     */
    public static void setup(@NonNull View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The returned flag tells the system whether the long press was consumed.
                return showCheatSheet(view, text);
            }
        });
    }

    private static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            // With nothing to show, the long press stays unconsumed.
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // With CENTER_HORIZONTAL, horizontal offsets count from the middle of the screen: on a
        // screen 1080 px wide, a 100 px view at x 900 has its centre at 950 and an offset of 410.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // On a screen with density 2.0 this is 96 px; a view whose top is closer than that to the
        // top of the screen gets the toast below it.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
                * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below the view when there is no room above it
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above the view
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    displayFrame.bottom - screenPos[1]);
        }

        cheatSheet.show();
        return true;
    }
}
