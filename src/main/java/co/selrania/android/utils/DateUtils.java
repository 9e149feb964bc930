/*
 * Compares and converts dates in two ways. One counts whole 86400000 ms days since the epoch,
 * which counts days in UTC rather than the device time zone. The other remaps Calendar weekday
 * numbers between Sunday-first and Monday-first order.
 */
package co.selrania.android.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static boolean isSameDay( @NonNull Date date1, @NonNull Date date2 ) {
		return (date1.getTime() / 86400000) == (date2.getTime() / 86400000);
	}

	public static boolean isSameDay( long time1, long time2 ) {
		return (time1 / 86400000) == (time2 / 86400000);
	}

	public static int getDaysBetween( @NonNull Date date1, @NonNull Date date2 ) {
		// Truncates toward zero: dates 36 hours apart give 1, and 36 hours backwards give -1.
		return (int)((date2.getTime() - date1.getTime()) / 86400000);
	}

	public static int getDayOfTheWeekFromSunday( @NonNull Date date ) {
		Calendar c = Calendar.getInstance();
		c.setTime( date );
		return c.get( Calendar.DAY_OF_WEEK );
	}

	public static int getDayOfTheWeekFromMonday( @NonNull Date date ) {
		return weekDayIndexFromSundayToMondayFirst( getDayOfTheWeekFromSunday( date ) );
	}

	public static int weekDayIndexFromMondayToSundayFirst( int dayIndex ) {
		if( dayIndex == 7 ) {
			return 1;
		}
		return ++dayIndex;
	}

	/**
	 * Calendar numbers Sunday 1 to Saturday 7. This maps Sunday to 7 and Monday (2) to 1, the
	 * inverse of the method above.
	 */
	public static int weekDayIndexFromSundayToMondayFirst( int dayIndex ) {
		if( dayIndex == 1 ) {
			return 7;
		}
		return --dayIndex;
	}

	public static boolean equals( @Nullable Date date1, @Nullable Date date2 ) {
		if( date1 == null && date2 != null ) {
			return false;
		}
		if( date2 == null && date1 != null ) {
			return false;
		}
		if( date1 == null && date2 == null ) {
			return true;
		}

		return date1.equals( date2 );
	}
}
