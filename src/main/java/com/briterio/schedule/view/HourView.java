/*
 * Label for one hour in the schedule, showing that hour's clock time. After inflation it finds the
 * title and, once the view has been laid out, shifts the title up by half its height. bind turns a
 * timestamp into a Calendar in the given time zone, or in the default zone when none is given. It
 * then formats that Calendar as 24-hour or 12-hour time, following the device setting.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.ui.util.ViewUtilsKt;

import com.briterio.schedule.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HourView extends FrameLayout
{
    /**
     * Set in onFinishInflate; bind needs that to have happened first.
     */
    TextView title;

    public HourView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public HourView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.title = ButterKnife.findById(this, R.id.txt_title);
        // The shift reads title.getHeight(), which is 0 until the title has been laid out, so it
        // is deferred through ViewUtilsKt.afterLayout.
        ViewUtilsKt.afterLayout(this, new Function1<HourView, Unit>()
        {
            @Override
            public Unit invoke(HourView hourView)
            {
                // A 40 px tall title moves up by 20 px, which puts its vertical middle on this
                // view's top edge.
                title.setTranslationY(-title.getHeight() / 2f);
                return null;
            }
        });
    }


    public void bind(long hourTimeMillis, @Nullable String timezoneId)
    {
        String formatted = getFormatted(getCal(hourTimeMillis, timezoneId));
        title.setText(formatted);
    }

    @NonNull private Calendar getCal(long hourTimeMillis, @Nullable String timezoneId)
    {
        Calendar cal;
        // TimeZone.getTimeZone returns GMT for an id it does not recognize, so a bad id gives GMT
        // times instead of an error.
        if(timezoneId != null)
        {
            cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
        }
        else
        {
            cal = Calendar.getInstance();
        }
        cal.setTimeInMillis(hourTimeMillis);
        return cal;
    }

    @Nullable private String getFormatted(@Nullable Calendar calendar)
    {
        if(calendar == null)
        {
            return null;
        }
        // At 14:00, "HH:mm" prints 14:00 and "hh:mm a" prints 02:00 PM in an English locale.
        String formatter = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        // getTime yields a bare instant, so without this zone the formatter would use the default
        // zone and timezoneId would have no effect.
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }
}
