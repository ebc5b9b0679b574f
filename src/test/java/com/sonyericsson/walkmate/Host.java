package com.sonyericsson.walkmate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import com.sonyericsson.walkmate.datastore.Datastore;
import com.sonyericsson.walkmate.utils.DateUtils;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.SensorManager;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Runs the MIDlet in MicroEmulator's headless host, with a memory record store. */
public class Host {

    public static Common common;

    /** Sets up a new host and its empty record store, without a MIDlet. */
    public static Common create() throws Exception {
        System.setProperty("microedition.locale", "en-US");
        Headless headless = new Headless();
        common = (Common) field(Headless.class, "emulator").get(headless);
        common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                Main.class.getName())), new DeviceEntry("Default device", null,
                DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        return common;
    }

    /** Destroys the MIDlet that runs, as the host does when it starts another. */
    public static void stop() throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet instanceof Main) {
            // A paint thread that has not begun would begin after stop() and never end
            Object gui = get(midlet, "gui");
            waitFor(() -> gui == null || get(gui, "paintThread") == null || (Boolean) get(gui, "run"), 2000);
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    /** Starts the MIDlet as the host does; samples is the samples file, or null for none. */
    public static MIDlet start(File samples) {
        if (samples == null) {
            System.clearProperty(SensorManager.SAMPLES);
        } else {
            System.setProperty(SensorManager.SAMPLES, samples.getPath());
        }
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A samples file: still samples, steps at 2 a second, still samples; 50 samples a second. */
    public static File samples(int stillBefore, int steps, int stillAfter) throws IOException {
        File file = File.createTempFile("samples", ".txt");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        for (int i = 0; i < stillBefore + steps * 25 + stillAfter; i++) {
            double phase = 2 * Math.PI * (i - stillBefore) / 25;
            if (i >= stillBefore && i < stillBefore + steps * 25) {
                out.write((int) (300 * Math.sin(phase + 1)) + " 40 " + (int) (1000 + 500 * Math.sin(phase)) + "\n");
            } else {
                out.write(i % 3 + " 40 " + (1000 + 10 * (i % 4)) + "\n");
            }
        }
        out.close();
        return file;
    }

    /** Stores steps for the day the given number of days from today; returns its weekday. */
    public static int store(int days, int steps) throws Exception {
        long millis = DateUtils.getMillisToday() + days * 86400000L;
        int[] date = DateUtils.convertMillisToDate(millis);
        Datastore.setSteps(steps, date[0], date[1], date[2]);
        return DateUtils.convertMillisToDayOfWeek(millis);
    }

    /** The colour of a pixel of an image. */
    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    public static Object get(Object object, String name) throws Exception {
        return field(object.getClass(), name).get(object);
    }

    public static void set(Object object, String name, Object value) throws Exception {
        field(object.getClass(), name).set(object, value);
    }

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
