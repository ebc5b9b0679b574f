/*
 * Checks DateUtils conversions between year-month-day triples and milliseconds under several
 * default time zones, its weekday numbering, and MathUtils.round. The tests change the JVM default
 * zone, so the zone saved at construction is restored after each test.
 */
package com.sonyericsson.walkmate.utils;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateUtilsTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Without this, the last zone set in the loop would stay in force for tests that run
        // later.
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesAndWholeDaysBackAcrossDaylightSaving() {
        String[] zones = { "Europe/Berlin", "America/Los_Angeles", "Pacific/Auckland", "UTC" };
        for (int z = 0; z != zones.length; z++) {
            TimeZone.setDefault(TimeZone.getTimeZone(zones[z]));
            Calendar day = Calendar.getInstance();
            day.clear();
            // Noon keeps the wall clock an hour away from midnight, so daylight-saving shifts
            // cannot move the date that is read back; 366 steps cover all of 2026 plus 2027-01-01.
            day.set(2026, Calendar.JANUARY, 1, 12, 0);
            int[] previous = null;
            for (int i = 0; i != 366; i++) {
                int[] date = { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH) };
                long millis = DateUtils.convertDateToMillis((short) date[0], (byte) date[1], (byte) date[2]);
                assertArrayEquals(zones[z], date, DateUtils.convertMillisToDate(millis));
                assertArrayEquals(date, DateUtils.convertMillisToDate(day.getTime().getTime()));
                if (previous != null) {
                    // Subtracting a fixed 24 hours must still give the previous date on 23- and
                    // 25-hour days.
                    assertArrayEquals(zones[z], previous, DateUtils.convertMillisToDate(millis - 86400000L));
                }
                previous = date;
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Test
    public void weekdayStartsOnMonday() {
        // 2026-12-14 is a Monday, 2026-12-20 a Sunday
        assertEquals(0, DateUtils.convertMillisToDayOfWeek(DateUtils.convertDateToMillis((short) 2026, (byte) 12, (byte) 14)));
        assertEquals(6, DateUtils.convertMillisToDayOfWeek(DateUtils.convertDateToMillis((short) 2026, (byte) 12, (byte) 20)));
    }

    @Test
    public void roundGoesToTheNearestWithHalvesUp() {
        assertEquals(4, MathUtils.round(3.6));
        assertEquals(2, MathUtils.round(2.4));
        assertEquals(3, MathUtils.round(2.5));
        // Halves go toward positive infinity: -2.5 gives -2, not -3.
        assertEquals(-2, MathUtils.round(-2.5));
    }
}
