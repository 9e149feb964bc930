/*
 * A row view for one edition date in a date picker. After inflation it looks up its three labels
 * and container. bind styles the labels for the selected or unselected state, then fills them with
 * the date's name, extra and detail text. overrideStyle gives all three labels one style chosen by
 * the caller, until the next bind restyles them.
 */
package com.briterio.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import butterknife.ButterKnife;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.EditionDate;

public class DaySelectorItemLayout extends LinearLayout implements IBindableView<EditionDateEntry> {

    /**
     * These are set only in onFinishInflate, so they stay null when the view is built in code, and
     * each use checks for null.
     */
    TextView txt_date;
    TextView txt_dayname;
    TextView txt_daynumber;
    View dateContainer;

    public DaySelectorItemLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public DaySelectorItemLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs){
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        txt_daynumber = ButterKnife.findById(this, R.id.txt_daynumber);
        txt_date = ButterKnife.findById(this, R.id.txt_date);
        txt_dayname = ButterKnife.findById(this, R.id.txt_dayname);
        dateContainer = ButterKnife.findById(this, R.id.dateContainer);

    }

    @Override
    public void bind(@NonNull EditionDateEntry item) {
        // The selected state must be set before bind is called for the selected styles to apply.
        if(isSelected()) {
            if(txt_date != null) {
                applyStyle(txt_date, R.style.titlebar_dropdown_datepicker_date_selected);
            }

            if(txt_dayname != null) {
                applyStyle(txt_dayname, R.style.titlebar_dropdown_datepicker_dayname_selected);
            }

            if(txt_daynumber != null) {
                applyStyle(txt_daynumber, R.style.titlebar_dropdown_datepicker_daynumber_selected);
            }
        } else {
            if(txt_date != null) {
                applyStyle(txt_date, R.style.titlebar_dropdown_datepicker_date);
            }

            if(txt_dayname != null) {
                applyStyle(txt_dayname, R.style.titlebar_dropdown_datepicker_dayname);
            }

            if(txt_daynumber != null) {
                applyStyle(txt_daynumber, R.style.titlebar_dropdown_datepicker_daynumber);
            }
        }

        // Since the parameter is already an EditionDateEntry, this is false only for a null item,
        // which is styled but gets no text.
        if ( !(item instanceof EditionDateEntry) )
            return;

        EditionDate date = item.getDate();

        if ( dateContainer != null )
            dateContainer.setVisibility(View.VISIBLE);

        // The date's name goes to the day-name label, name_extra to the date label and name_detail
        // to the day-number label. The last two are also made visible.
        if ( txt_dayname != null) {
            txt_dayname.setText(date.name);
            txt_dayname.setGravity(Gravity.LEFT);
        }

        if ( txt_date != null) {
            txt_date.setText(date.name_extra);
            txt_date.setVisibility(View.VISIBLE);
        }

        if ( txt_daynumber != null) {
            txt_daynumber.setText(date.name_detail);
            txt_daynumber.setVisibility(View.VISIBLE);
        }

    }

    private void applyStyle(@NonNull TextView v, @StyleRes int resId) {
        // The text color falls back to white when the style gives none.
        v.setTextColor(StyleUtil.getColorFromStyle(getContext(), resId, android.R.attr.textColor, Color.WHITE));

        String typefacePath = StyleUtil.getStringFromStyle(getContext(), resId, R.attr.typeface);

        // Without a typeface path the view keeps its current typeface, so a font from an earlier
        // style stays after a switch to a style that names none.
        if (!TextUtils.isEmpty(typefacePath)) {
            Typeface typeface = TypefaceUtils.load(getContext(), typefacePath);
            v.setTypeface(typeface);
        }
    }

    /**
     * Each label present gets the same style. A later bind puts back the selected or unselected
     * styles.
     */
    public void overrideStyle(@StyleRes int resId) {
        if(txt_date != null) {
            applyStyle(txt_date, resId);
        }

        if(txt_dayname != null) {
            applyStyle(txt_dayname, resId);
        }

        if(txt_daynumber != null) {
            applyStyle(txt_daynumber, resId);
        }
    }
}
