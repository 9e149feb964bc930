/*
 * Holds one dated part of an edition, with its dates kept as ISO 8601 strings. hasStarted and
 * hasEnded compare the parsed date with the current time and return false when the date is null or
 * cannot be parsed. The millisecond getters return 0 when parsing fails.
 */
package com.briterio.edition.model.database.entity;

import androidx.annotation.Nullable;

import co.selrania.android.orm.type.ISO8601Date;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Edition Date data
 */
public class EditionDate {

    public int id;
    @Nullable public String name;
    @Nullable public String name_detail;
    @Nullable public String name_extra;
    @Nullable public String start_date;
    @Nullable public String end_date;
    @Nullable public String time_zone;

    /**
     * The comparison is strict, so a start exactly equal to the current instant is not yet counted
     * as started. A missing or unparseable start reads as not started.
     */
    public boolean hasStarted() {
        if (start_date == null) {
            return false;
        }
        try {
            return ISO8601Date.ISO8601.toCalendar(start_date).before(Calendar.getInstance());
        } catch (ParseException e) {
            return false;
        }
    }

    public boolean hasEnded() {
        if (end_date == null) {
            return false;
        }
        try {
            return ISO8601Date.ISO8601.toCalendar(end_date).before(Calendar.getInstance());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The null check used in hasStarted is absent here. Only a ParseException maps to 0, which
     * callers read as the epoch rather than as "unknown".
     */
    public long getStartMillis() {
        try {
            return ISO8601Date.ISO8601.toCalendar(start_date).getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

    public long getEndMillis() {
        try {
            return ISO8601Date.ISO8601.toCalendar(end_date).getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

}
