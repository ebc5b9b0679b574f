/*
 * Checks how Datastore keeps a rolling week in the record store. Each test starts from the empty
 * memory store that Host.create sets up, writes dated counts through Host.store or the today
 * methods, and counts records by opening the store directly.
 */
package com.sonyericsson.walkmate.datastore;

import static com.sonyericsson.walkmate.Host.store;
import static org.junit.Assert.*;

import com.sonyericsson.walkmate.Host;
import com.sonyericsson.walkmate.utils.DateUtils;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The record store rules, on MicroEmulator's memory record store. */
public class DatastoreTest {

    @Before
    public void setUp() throws Exception {
        Host.create();
    }

    private static int records() throws Exception {
        // Opening with create true gives a count of 0 for an empty store instead of an exception.
        RecordStore store = RecordStore.openRecordStore("PEDWPMIDLET", true);
        int records = store.getNumRecords();
        store.closeRecordStore();
        return records;
    }

    @Test
    public void aFullStoreKeepsARollingWeek() throws Exception {
        for (int day = -7; day != 0; day++) {
            store(day, 100);
        }
        // The same date again replaces its value, so there are still seven records; adding today
        // then leaves the six earlier days with steps.
        store(-3, 300);
        assertEquals(7, records());
        Datastore.setStepsForToday(5);
        assertEquals(7, records());
        assertEquals(6, Datastore.getDaysWithStepsLastWeek());
        assertEquals(5, Datastore.getStepsForToday());
        // Tomorrow's week drops six days ago; a week of six days ago drops all later dates
        store(1, 1);
        assertEquals(7, records());
        assertEquals(5, Datastore.getDaysWithStepsLastWeek());
        store(-6, 1);
        assertEquals(1, records());
    }

    @Test
    public void weekSlotsAndEarlierDaysWithAValue() throws Exception {
        int yesterday = store(-1, 100);
        int threeBefore = store(-3, 300);
        store(-6, 0);
        store(-7, 700);
        Datastore.setStepsForToday(10);
        int[] week = Datastore.getStepsForLastWeek();
        assertEquals(100, week[yesterday]);
        assertEquals(300, week[threeBefore]);
        assertEquals(10, week[DateUtils.getDayOfWeekToday()]);
        // 100 + 300 + 0 + 10 = 410; the 700 from seven days back lies outside the week.
        assertEquals(410, week[0] + week[1] + week[2] + week[3] + week[4] + week[5] + week[6]);
        // A stored zero counts, a day outside the week does not
        assertEquals(3, Datastore.getDaysWithStepsLastWeek());
    }
}
