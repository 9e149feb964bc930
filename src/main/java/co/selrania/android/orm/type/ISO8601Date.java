package co.selrania.android.orm.type;

import androidx.annotation.NonNull;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds a point in time as epoch milliseconds; text input may be either a plain number or an ISO
 * 8601 date-time string.
 */
public class ISO8601Date {

    private long value;

    /**
     * A null string gives 0, the same result as text that fails both parses.
     */
    public ISO8601Date(String value) {
        if (value != null) {
            setValue(value);
        } else {
            setValue(0);
        }
    }

    public ISO8601Date(long time) {
        setValue(time);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * A numeric string is taken as milliseconds first, so "1489578976000" is never read as a date;
     * anything unparseable falls back to 0.
     */
    public void setValue(String value) {
        try {
            setValue(Long.parseLong(value));
        } catch (NumberFormatException e) {
            try {
                setValue(ISO8601.toCalendar(value).getTimeInMillis());
            } catch (ParseException e1) {
                setValue(0);
            }
        }
    }

    public static final class ISO8601
    {
        private static SimpleDateFormat sDateFormat;

        /**
         * Should return a value as such:
         * 2017-03-15T11:56:16+00:00
         *
         * @param value The calendar value to convert to ISO8601
         * @return Formatted String of the calendar
         */
        public static String fromCalendar(final Calendar value)
        {
            final Date date = value.getTime();
            final String formatted = getDateFormat().format(date);
            // SimpleDateFormat's Z gives an offset like +0000, so a colon is inserted after index
            // 22: "2017-03-15T11:56:16+0000" becomes "2017-03-15T11:56:16+00:00".
            return formatted.substring(0, 22) + ":" + formatted.substring(22);
        }

        public static String now() {
            return fromCalendar(GregorianCalendar.getInstance());
        }

        public static Calendar toCalendar(@NonNull final String value) throws ParseException
        {
            Calendar.getInstance();
            // Z is rewritten as +00:00 so that UTC input goes through the same colon removal as an
            // explicit offset.
            String v = value.replace("Z", "+00:00");

            // Remove the : when date-time is:
            // 2017-03-15T15:59:59+00:00

            if (v.length() == 25)
            {
                try
                {
                    v = v.substring(0, 22) + v.substring(23); // take away colon
                }
                catch (IndexOutOfBoundsException e)
                {
                    throw new ParseException("Invalid length", 0);
                }
            }

            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat df = getDateFormat();
            try {
                // If parsing fails, the error is passed on to the caller rather than returning the
                // current time.
                calendar.setTime(df.parse(v));
            } catch (ParseException e) {
                throw e;
            }
            return calendar;
        }

        /**
         * Gets an instance of SimpleDateFormat with the proper formatting of ISO8601
         *
         * @return SimpleDateFormat instance
         */
        public static synchronized SimpleDateFormat getDateFormat()
        {
            // The template is created lazily; SimpleDateFormat keeps mutable state, so each caller
            // gets its own copy.
            if (null == sDateFormat)
            {
                sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }
            return (SimpleDateFormat) sDateFormat.clone();
        }

    }

    public static class Serializer extends SerializableTextFieldType<ISO8601Date>
    {
        @Override
        public ISO8601Date deserialize(String value) {
            return new ISO8601Date(value);
        }

        @Override
        public String serialize(Object value) {
            // Stored as the millisecond number, not ISO text; deserialize accepts both forms.
            return "" + ((ISO8601Date) value).getValue();
        }

        @Override
        public boolean canSerialize(Class<?> type) {
            return ISO8601Date.class.equals(type);
        }
    }

}
