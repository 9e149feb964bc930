/*
 * Image button that calls CheatSheet.setup with its content description whenever that description
 * is non-empty. The call is made once construction finishes and again on every later
 * setContentDescription call. Null or empty descriptions make no call.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import co.selrania.android.ui.util.CheatSheet;

/**
 * An image button that sets up a {@link CheatSheet} with its contentDescription whenever one is present.
 */
public class NoveImageButton extends AppCompatImageButton {

    public NoveImageButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public NoveImageButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NoveImageButton(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Picks up a description already in place when the superclass constructor returns, such as one
     * inflated from XML.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        CharSequence contentDescription = getContentDescription();
        if(!TextUtils.isEmpty(contentDescription)) {
            CheatSheet.setup(this, contentDescription);
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        if(!TextUtils.isEmpty(contentDescription)) {
            CheatSheet.setup(this, contentDescription);
        }
    }
}
