/*
 * Drives the MIDlet end to end. Each test gets a fresh headless host and an empty memory record
 * store from setUp, starts Main through Host.start with a generated samples file, then reads and
 * sets private fields of Main, GUI and the pedometer by reflection to steer it and check the
 * outcome. Waits use waitFor, which polls every 20 ms up to a limit, because the paint and sensor
 * threads run on their own. tearDown destroys the running MIDlet, and counts written through
 * Datastore or Host.store land in the same store the MIDlet reads.
 */
package com.sonyericsson.walkmate;

import static com.sonyericsson.walkmate.Host.get;
import static com.sonyericsson.walkmate.Host.set;
import static com.sonyericsson.walkmate.Host.store;
import static com.sonyericsson.walkmate.Host.waitFor;
import static org.junit.Assert.*;

import com.sonyericsson.walkmate.datastore.Datastore;
import com.sonyericsson.walkmate.gui.GUI;
import com.sonyericsson.walkmate.utils.DateUtils;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The jobs that run through Main, Datastore and GUI, with the MIDlet in its host. */
public class MainTest {

    /**
     * One day in milliseconds, the spacing convertDateToMillis keeps between dates, so
     * getMillisToday minus DAY is yesterday's value.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        Host.create();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Plays only still samples, at 50 a second (100 is 2 s), so no steps are counted while a test
     * looks at the screen.
     */
    private static Main startShown(int stillSamples) throws Exception {
        Main main = (Main) Host.start(Host.samples(stillSamples, 0, 0));
        // screenIsOn ends by stopping power saving
        assertTrue(waitFor(() -> !(Boolean) get(get(main, "pedometer"), "allowPowerSaving"), 2000));
        return main;
    }

    /** Paints the chart as the screen shows it with the goal line in full. */
    private static Image paint(GUI gui) throws Exception {
        set(gui, "LoopState", 1);
        set(gui, "switchStage", 0);
        set(gui, "switchLine", 240);
        // The pixel coordinates checked in the tests are taken on this 240 by 320 image.
        Image image = Image.createImage(240, 320);
        gui.paint(image.getGraphics());
        return image;
    }

    /**
     * Steps by weekday slot, 0 for Monday to 6 for Sunday, the same index Host.store returns.
     */
    private static int[] week(Object owner) throws Exception {
        return (int[]) get(owner, "stepsLastWeek");
    }

    @Test
    public void startReadsTheWeekAndOpensTheChart() throws Exception {
        int yesterday = store(-1, 3000);
        Main main = startShown(100);
        GUI gui = (GUI) get(main, "gui");
        assertSame(gui, Display.getDisplay(main).getCurrent());
        assertEquals(3000, week(gui)[yesterday]);
        assertEquals("Mo", ((String[]) get(gui, "textWeekdays"))[0]);
        assertEquals("Steps today", get(gui, "textStepsToday"));
        assertEquals("Back", ((Command) get(gui, "rskCommand")).getLabel());
        Image image = paint(gui);
        // Results box, goal line at 10000 on the top scale line, yesterday's bar
        assertEquals(0xD0D0D0, Host.pixel(image, 120, 60));
        assertEquals(0x55A51C, Host.pixel(image, 2, 111));
        // Yesterday's bar colour depends on whether its slot comes before today's in the
        // Monday-first week: on a Monday today is 0 and yesterday is 6, so 6 < 0 is false and
        // 0x36424A is expected. The bar is sampled at x 30 + 30 × slot + 9, which is 99 for slot
        // 2.
        int expected = yesterday < DateUtils.getDayOfWeekToday() ? 0x828A8F : 0x36424A;
        assertEquals(expected, Host.pixel(image, 30 + 30 * yesterday + 9, 186));
    }

    @Test
    public void startEndsWithoutAccelerometer() throws Exception {
        // Clears the samples property; the test expects the host's current MIDlet then not to be a
        // Main.
        assertFalse(Host.start(null) instanceof Main);
    }

    @Test
    public void stepsReachTheTotalAndTheChart() throws Exception {
        // 1 s still, six steps of 25 samples (3 s), then 0.5 s still: 225 samples, 4.5 s, so the
        // 5.5 s sleep leaves a second for the count to reach Main and GUI. One step either way is
        // tolerated.
        Main main = (Main) Host.start(Host.samples(50, 6, 25));
        GUI gui = (GUI) get(main, "gui");
        Thread.sleep(5500);
        int steps = (Integer) get(main, "stepsToday");
        assertTrue("steps " + steps, Math.abs(steps - 6) <= 1);
        assertEquals(steps, get(gui, "stepsToday"));
        assertEquals(steps, week(gui)[DateUtils.getDayOfWeekToday()]);
        assertEquals(steps, get(gui, "biggestNumberOfSteps"));
        // Truncated to int: six steps give 6 × 0.7 × 0.20365 = 0.855, so 0.
        assertEquals((int) (steps * 0.7 * 0.20365), get(gui, "co2Saved"));
    }

    @Test
    public void walkingFigureAnimatesWhileMovingAndRestsAfter() throws Exception {
        // 0.5 s still, 2.5 s of five steps, then 1 s still: the figure must start moving within 3
        // s and stop within 5 s.
        Main main = (Main) Host.start(Host.samples(25, 5, 50));
        GUI gui = (GUI) get(main, "gui");
        assertTrue(waitFor(() -> (Boolean) get(gui, "manIsMoving"), 3000));
        int frame = (Integer) get(gui, "walkingPersonAnimationCounter");
        gui.paint(Image.createImage(240, 320).getGraphics());
        assertNotEquals(frame, get(gui, "walkingPersonAnimationCounter"));
        assertTrue(waitFor(() -> !(Boolean) get(gui, "manIsMoving"), 5000));
        // Once still, 28 paints are expected to leave the counter at 15, whatever frame it was on.
        for (int i = 0; i != 28; i++) {
            gui.paint(Image.createImage(240, 320).getGraphics());
        }
        assertEquals(15, get(gui, "walkingPersonAnimationCounter"));
    }

    @Test
    public void countIsSavedAtExitAndReadAtTheNextStart() throws Exception {
        Main main = (Main) Host.start(Host.samples(25, 4, 25));
        // Three or more of the four steps must reach Main within 5 s before the next start.
        assertTrue(waitFor(() -> (Integer) get(main, "stepsToday") >= 3, 5000));
        // The host destroys the running MIDlet before it starts the next one
        Main next = startShown(50);
        assertNotSame(main, next);
        assertEquals(get(main, "stepsToday"), get(next, "stepsToday"));
    }

    @Test
    public void countIsSavedWhenTheScreenGoesOffAndOnceAMinute() throws Exception {
        Main main = startShown(150);
        set(main, "stepsToday", 40);
        // Showing another screen hides the GUI, which is expected to save the count within 2 s.
        Display.getDisplay(main).setCurrent(new Form("other"));
        assertTrue(waitFor(() -> Datastore.getStepsForToday() == 40, 2000));
        set(main, "stepsToday", 50);
        // A one-step update within a minute of the last save changes only the count in memory: the
        // store still holds 40.
        main.update(null, 1);
        assertEquals(40, Datastore.getStepsForToday());
        set(main, "millisLastSave", DateUtils.getMillisNow() - 61000);
        // Backdating the last save by 61 s makes this update save: 50 + 1 = 51.
        main.update(null, 1);
        assertEquals(51, Datastore.getStepsForToday());
    }

    @Test
    public void weekHistoryScaleColoursAndAverage() throws Exception {
        int yesterday = store(-1, 12001);
        int before = store(-2, 4000);
        // Eight days back lies outside the week, so its 9000 adds to neither the day count nor the
        // average.
        store(-8, 9000);
        Main main = startShown(100);
        GUI gui = (GUI) get(main, "gui");
        assertEquals(12001, week(gui)[yesterday]);
        assertEquals(4000, week(gui)[before]);
        assertEquals(2, get(gui, "daysWithStepsLastWeek"));
        // 16001 / 2 rounds up
        assertEquals(8001, get(gui, "dailyAverage"));
        Image image = paint(gui);
        // The scale tops at 15000, so the goal line drops to y 135
        assertEquals(0x55A51C, Host.pixel(image, 2, 135));
        int today = DateUtils.getDayOfWeekToday();
        // The 12001 bar and the 4000 bar are checked against different colour pairs; in each pair
        // the first applies when the slot comes before today's.
        assertEquals(yesterday < today ? 0x55A51C : 0x30600D, Host.pixel(image, 30 + 30 * yesterday + 9, 186));
        assertEquals(before < today ? 0x828A8F : 0x36424A, Host.pixel(image, 30 + 30 * before + 9, 186));
    }

    @Test
    public void resultsBoxWipesEveryEightSeconds() throws Exception {
        long started = System.currentTimeMillis();
        // started is taken before the MIDlet starts, so the first switch time must fall 7 to 8.1 s
        // after it, a window for the start-up delay.
        Main main = startShown(500);
        GUI gui = (GUI) get(main, "gui");
        set(gui, "LoopState", 1);
        long next = (Long) get(gui, "nextSwitchTimestamp");
        assertTrue(next - started >= 7000 && next - started <= 8100);
        int[] order = { 2, 3, 1 };
        // Zeroing the switch time makes a switch due at once; each pass waits for the next state
        // of the 1, 2, 3, 1 cycle and for a fresh non-zero time, which is set once that switch has
        // been made.
        for (int i = 0; i != order.length; i++) {
            set(gui, "nextSwitchTimestamp", 0L);
            int state = order[i];
            assertTrue(waitFor(() -> get(gui, "LoopState").equals(state)
                                     && (Long) get(gui, "nextSwitchTimestamp") != 0L, 4000));
        }
    }

    @Test
    public void dayChangeFilesTheCountUnderTheOldDate() throws Exception {
        Main main = startShown(200);
        GUI gui = (GUI) get(main, "gui");
        // Today's stored count, which Main and the GUI are expected to take up once the day turns.
        Datastore.setStepsForToday(50);
        long yesterday = DateUtils.getMillisToday() - DAY;
        set(main, "millisToday", yesterday);
        set(main, "stepsToday", 700);
        set(gui, "millisToday", yesterday);
        // The GUI's once-a-second check asks the MIDlet for an update
        assertTrue(waitFor(() -> (Long) get(main, "millisToday") == DateUtils.getMillisToday(), 3000));
        // The 700 is filed in yesterday's weekday slot, not today's.
        assertEquals(700, Datastore.getStepsForLastWeek()[DateUtils.convertMillisToDayOfWeek(yesterday)]);
        assertEquals(50, get(main, "stepsToday"));
        assertEquals(50, get(gui, "stepsToday"));
        assertEquals(DateUtils.getMillisToday(), get(gui, "millisToday"));
    }

    @Test
    public void rightSoftKeyGoesBackOrExits() throws Exception {
        Main main = startShown(200);
        GUI gui = (GUI) get(main, "gui");
        // MicroEmulator never says the MIDlet is in the foreground
        assertEquals("Back", ((Command) get(gui, "rskCommand")).getLabel());
        // While not in the foreground the key reads Back, and pressing it leaves the same MIDlet
        // and GUI running.
        gui.commandAction((Command) get(gui, "rskCommand"), gui);
        Thread.sleep(300);
        assertSame(main, MIDletBridge.getCurrentMIDlet());
        assertSame(gui, get(main, "gui"));
        set(main, "isActive", true);
        gui.setRightSoftKey(true);
        assertEquals("Exit", ((Command) get(gui, "rskCommand")).getLabel());
        set(main, "stepsToday", 321);
        // Exit saves the count held in memory, 321, destroys the MIDlet and drops its GUI.
        gui.commandAction((Command) get(gui, "rskCommand"), gui);
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
        assertNull(get(main, "gui"));
        assertEquals(321, Datastore.getStepsForToday());
    }

    @Test
    public void textsFollowTheDeviceLocale() throws Exception {
        Main main = startShown(200);
        GUI gui = (GUI) get(main, "gui");
        // xx-YY has no file of its own; its language part finds xx.txt.
        System.setProperty("microedition.locale", "xx-YY");
        try {
            Display.getDisplay(main).setCurrent(new Form("other"));
            // Hiding the GUI ends its paint thread; showing it again picks up the new locale's
            // texts.
            assertTrue(waitFor(() -> get(gui, "paintThread") == null, 2000));
            Display.getDisplay(main).setCurrent(gui);
            assertTrue(waitFor(() -> "Xx".equals(((String[]) get(gui, "textWeekdays"))[0]), 2000));
            // Its new paint thread runs before the MIDlet is destroyed, so that it stops
            assertTrue(waitFor(() -> (Boolean) get(gui, "run"), 2000));
        } finally {
            System.setProperty("microedition.locale", "en-US");
        }
    }

    @Test
    public void screenShownAgainWhileThePaintThreadSleepsKeepsOnePaintThread() throws Exception {
        Main main = startShown(200);
        GUI gui = (GUI) get(main, "gui");
        Method hide = GUI.class.getDeclaredMethod("hideNotify");
        Method show = GUI.class.getDeclaredMethod("showNotify");
        hide.setAccessible(true);
        show.setAccessible(true);
        // As the host does when another screen comes and goes at once; the old thread is most
        // often inside its 50 ms sleep, so three times
        for (int i = 0; i != 3; i++) {
            Thread old = (Thread) get(gui, "paintThread");
            hide.invoke(gui);
            show.invoke(gui);
            assertTrue(waitFor(() -> !old.isAlive(), 1000));
        }
        // Each old thread was checked dead, so only the thread the GUI now holds is left running.
        assertTrue(((Thread) get(gui, "paintThread")).isAlive());
    }

    @Test
    public void pauseAndResumeKeepTheRunningState() throws Exception {
        Main main = startShown(200);
        Object gui = get(main, "gui");
        Object pedometer = get(main, "pedometer");
        // Pause then start as the host would; starting again must not build a new GUI or
        // pedometer.
        MIDletAccess access = MIDletBridge.getMIDletAccess(main);
        access.pauseApp();
        access.startApp();
        assertSame(gui, get(main, "gui"));
        assertSame(pedometer, get(main, "pedometer"));
        assertSame(main, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resetCallsClearTodaysSteps() throws Exception {
        Main main = startShown(200);
        GUI gui = (GUI) get(main, "gui");
        Datastore.setStepsForToday(80);
        Datastore.resetStepsForToday();
        assertEquals(0, Datastore.getStepsForToday());
        // Gives the GUI a count of its own first, so resetSteps has something to clear.
        gui.update(null, 90);
        gui.resetSteps();
        assertEquals(0, get(gui, "stepsToday"));
    }
}
