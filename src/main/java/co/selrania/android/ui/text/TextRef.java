/*
 * Holds either a literal CharSequence or a string resource id and yields the text through get. A
 * resource is looked up with the stored Context on every get call, while a literal is returned as
 * given.
 */
package co.selrania.android.ui.text;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class TextRef {
    /**
     * Set by each constructor; decides which of the other fields get reads.
     */
    private TextRefType mRefType;

    private Context mContext;
    private CharSequence mCharSequence;
    @StringRes
    private int mResource;

    public TextRef(@NonNull Context context, @StringRes int resource) {
        mRefType = TextRefType.Resource;
        mContext = context;
        mResource = resource;
    }

    public TextRef(@NonNull CharSequence charSequence) {
        mRefType = TextRefType.CharSequence;
        mCharSequence = charSequence;
    }

    public CharSequence get() {
        if (mRefType == TextRefType.CharSequence) {
            return mCharSequence;
        }

        if (mRefType == TextRefType.Resource) {
            return mContext.getString(mResource);
        }

        return null;
    }

    enum TextRefType {
        CharSequence,
        Resource
    }
}
