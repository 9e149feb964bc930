/*
 * Holds one scheduled performance: its stage, artist and day references, visibility flags,
 * priority, and ISO 8601 start and end strings. Each time helper parses those strings again
 * through ISO8601Date, and getCal can move the calendar into a given zone. getFormatted prints
 * HH:mm or hh:mm a according to the device's 24-hour setting. getFormattedTimeZone adds a zone
 * suffix only when the zone's rules differ from the device default. getStartMillis, getEndMillis
 * and isNow work in epoch milliseconds and treat missing or unparsable times as 0.
 */
package com.briterio.performers.model.database.entity;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.R;
import com.briterio.performers.model.database.repository.PerformanceRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@Entity(repositoryClass = PerformanceRepository.class)
public class Performance implements BaseEntity {
    
    @Column
    @PrimaryKey
    public int id;

    @Override
    public @NonNull String getId() {
        return String.valueOf(this.id);
    }

    public static String SPECIAL_ARTIST_TYPE = "special";

    @Column
    @Nullable
    public String edition_day_id;

    @Column
    public String external_id;

    @Column
    @Nullable
    public String name;

    public boolean is_placeholder = false;

    public String deleted_at;

    public String updated_at = "";

    public boolean published = true;

    @Column
    public boolean show_in_line_up = true;

    @Column
    public boolean show_in_schedule = true;

    @Column
    public boolean show_in_calendar = true;

    public boolean show_in_intake = true;
    
    @Column
    @Nullable
    public String start_time;
    
    @Column
    @Nullable
    public String end_time;
    
    @Column
    public int priority;
    
    @Column
    @Nullable
    public String artist_type;
    
    @Column
    @Nullable
    public String artist_id;

    /**
     * Resolved lazily through artist_id; transient keeps Gson from reading or writing it.
     */
    @ManyToOne(mappedBy = "artist_id")
    public transient LazyEntity<Artist> artist;
    
    @Column
    @Nullable
    public String stage_id;

    @ManyToOne(mappedBy = "stage_id")
    public transient LazyEntity<Stage> stage;
    
    public @Nullable Calendar getStartTimeCal() {
        return this.getCal(this.start_time, null);
    }
    
    public @Nullable String getFormattedTimingInfo(@NonNull Context context) {
        return getFormattedTimingInfo(context, null);
    }

    /**
     * With both times the result is start, separator, end and the start's zone suffix. 24-hour
     * mode puts no spaces around the separator; 12-hour mode puts one on each side. With separator
     * S, 20:00 and 21:30 in the device zone give "20:00S21:30": the empty suffix leaves a trailing
     * space that trim removes. With only a start time it returns the start alone, and with no
     * start, null.
     */
    public @Nullable String getFormattedTimingInfo(@NonNull Context context, @Nullable final String timezoneId) {
        Calendar start = this.getCal(this.start_time, timezoneId);
        Calendar end = this.getCal(this.end_time, timezoneId);
        
        String formattedStart = this.getFormatted(context, start);
        String formattedEnd = this.getFormatted(context, end);
        String separator = context.getString(R.string.general_separator_starttime_endtime);
        
        if (!TextUtils.isEmpty(formattedStart) && !TextUtils.isEmpty(formattedEnd)) {
            if (DateFormat.is24HourFormat(context)) {
                return ((formattedStart + separator + formattedEnd) + " " + getFormattedTimeZone(start)).trim();
            }
            
            return ((formattedStart + " " + separator + " " + formattedEnd) + " " + getFormattedTimeZone(start)).trim();
        }
        
        if (!TextUtils.isEmpty(formattedStart)) {
            return formattedStart;
        }
        
        return null;
    }
    
    @Nullable
    public String getFormattedStartTimingInfo(@NonNull Context context, @Nullable final String timezoneId) {
        Calendar start = this.getCal(this.start_time, timezoneId);
        String formattedStart = this.getFormatted(context, start);
        
        if (!TextUtils.isEmpty(formattedStart)) {
            // The suffix comes from reparsing start_time. When the zone matches the device default
            // the suffix is empty and the result ends with a space.
            return formattedStart + " " + this.getFormattedTimeZone(timezoneId);
        }
        
        return null;
    }

    @Nullable
    public String getFormattedTimeZone(@Nullable final String timezoneId) {
        Calendar start = this.getCal(this.start_time, timezoneId);
        
        return this.getFormattedTimeZone(start);
    }
    
    @Nullable
    private Calendar getCal(@Nullable final String s, @Nullable final String timezoneId) {
        // A missing string gives null, which getFormatted and getFormattedTimeZone in turn return
        // as null.
        if (s == null) {
            return null;
        }
        
        try {
            Calendar cal = ISO8601Date.ISO8601.toCalendar(s);
            
            if (timezoneId != null) {
                // setTimeZone keeps the instant and changes only the zone the fields are read in.
                // An unknown id maps to GMT in TimeZone.getTimeZone.
                cal.setTimeZone(TimeZone.getTimeZone(timezoneId));
            }
            
            return cal;
        } catch (ParseException e) {
            return null;
        }
    }
    
    @Nullable
    private String getFormatted(@NonNull Context context, @Nullable Calendar cal) {
        if (cal == null) {
            return null;
        }
        
        SimpleDateFormat sdf;
        
        boolean is24Hour = DateFormat.is24HourFormat(context);
        
        if (is24Hour) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm a");
        }
        
        // Without this the formatter would print the time in the device default zone, not the
        // calendar's.
        sdf.setTimeZone(cal.getTimeZone());
        
        return sdf.format(cal.getTime());
    }
    
    @Nullable
    private String getFormattedTimeZone(@Nullable Calendar cal) {
        if (cal == null) {

            return null;
        }
        
        // hasSameRules compares offsets and daylight-saving rules, so a differently named zone
        // with identical rules also gets "".
        if (cal.getTimeZone().hasSameRules(TimeZone.getDefault())) {

            return "";
        }
        
        // The quotes make the parentheses literal and z prints the short zone name, such as
        // "(GMT)".
        SimpleDateFormat sdf = new SimpleDateFormat("'('z')'");
        
        sdf.setTimeZone(cal.getTimeZone());
        
        return sdf.format(cal.getTime());
    }
    
    public long getStartMillis() {
        // A missing start time counts as the epoch, 0.
        if (this.start_time == null) return 0;
        
        try {
            Calendar c = ISO8601Date.ISO8601.toCalendar(this.start_time);
            
            return c.getTimeInMillis();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
    
    public long getEndMillis() {
        // A missing end time counts as 0, which makes isNow false for any current time.
        if (this.end_time == null) return 0;
        
        try {
            Calendar c = ISO8601Date.ISO8601.toCalendar(this.end_time);
            
            return c.getTimeInMillis();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
    
    public boolean isNow() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive: with start 1000 and end 5000, a now of 1000, 3000 or 5000
        // gives true.
        return (now >= this.getStartMillis() && now <= this.getEndMillis());
    }
}
