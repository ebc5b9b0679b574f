package com.sonyericsson.walkmate.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers on the device clock. A date is {year, month 1 to 12, day}; a weekday is 0 for Monday
 * to 6 for Sunday.
 */
public class DateUtils {

    /**
     * Get the current time.
     *
     * @return Milliseconds since the epoch.
     */
    public static final long getMillisNow() {
        return System.currentTimeMillis();
    }

    /**
     * Get the milliseconds that stand for today's date, as convertDateToMillis gives them.
     *
     * @return Milliseconds of today.
     */
    public static final long getMillisToday() {
        int[] date = convertMillisToDate( getMillisNow() );
        return convertDateToMillis( (short) date[0], (byte) date[1], (byte) date[2] );
    }

    /**
     * Get today's weekday.
     *
     * @return 0 for Monday to 6 for Sunday.
     */
    public static final int getDayOfWeekToday() {
        return convertMillisToDayOfWeek( getMillisNow() );
    }

    /**
     * Get the local date of a time.
     *
     * @param millis Milliseconds since the epoch.
     * @return {year, month 1 to 12, day}.
     */
    public static final int[] convertMillisToDate( long millis ) {
        Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
        calendar.setTime( new Date( millis ) );
        return new int[] { calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ) + 1,
                           calendar.get( Calendar.DAY_OF_MONTH ) };
    }

    /**
     * Get the milliseconds of a date: noon of that date in the zone's standard time. Dates are a
     * whole number of 86,400,000 ms apart whatever daylight saving does, and each value lies
     * within its own local date.
     *
     * @param year  Year.
     * @param month Month, 1 to 12.
     * @param day   Day.
     * @return Milliseconds since the epoch.
     */
    public static final long convertDateToMillis( short year, byte month, byte day ) {
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
        calendar.setTime( new Date( 0L ) );
        calendar.set( Calendar.YEAR, year );
        calendar.set( Calendar.MONTH, month - 1 );
        calendar.set( Calendar.DAY_OF_MONTH, day );
        calendar.set( Calendar.HOUR_OF_DAY, 12 );
        return calendar.getTime().getTime() - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Get the local weekday of a time.
     *
     * @param millis Milliseconds since the epoch.
     * @return 0 for Monday to 6 for Sunday.
     */
    public static final int convertMillisToDayOfWeek( long millis ) {
        Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
        calendar.setTime( new Date( millis ) );
        // Calendar counts Sunday as 1 and Monday as 2
        return ( calendar.get( Calendar.DAY_OF_WEEK ) + 5 ) % 7;
    }
}
