/*
 * Runs ST_Pedometer over generated samples files named by the SensorManager.SAMPLES property, at
 * 50 samples a second. An observer adds each int update, a step increase, to deltas, and counted
 * sums them; the sensor connection and the power-saving thread are read by reflection. setUp
 * builds a fresh host, and tearDown turns power saving off and stops the pedometer, so every test
 * must have called start.
 */
package com.sonyericsson.walkmate.pedometer;

import static com.sonyericsson.walkmate.Host.get;
import static com.sonyericsson.walkmate.Host.waitFor;
import static org.junit.Assert.*;

import com.sonyericsson.walkmate.Host;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;

import java.io.File;
import java.util.Vector;

import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Samples played by the stand-in accelerometer through ST_Pedometer and its algorithm. */
public class ST_PedometerTest {

	private final Vector deltas = new Vector();

	private ST_Pedometer pedometer;

	@Before
	public void setUp() throws Exception {
		Host.create();
	}

	@After
	public void tearDown() {
		pedometer.allowPowerSaving(false);
		pedometer.stop();
	}

	private ST_Pedometer start(File samples) {
		System.setProperty(SensorManager.SAMPLES, samples.getPath());
		pedometer = new ST_Pedometer();
		pedometer.addObserver(new IObserver() {
			public void update(IObservable observable, Object arg) {}
			public void update(IObservable observable, int arg) {
				deltas.addElement(new Integer(arg));
			}
			public void update(IObservable observable, String arg) {}
			public void update(IObservable observable, boolean arg) {}
		});
		assertTrue(pedometer.start());
		return pedometer;
	}

	private int counted() {
		int sum = 0;
		for (int i = 0; i != deltas.size(); i++) {
			sum += ((Integer) deltas.elementAt(i)).intValue();
		}
		return sum;
	}

	@Test
	public void walkCountsEachStride() throws Exception {
		// 50 + 8 × 25 + 25 = 275 samples, 5.5 s; the 6.5 s sleep lets them all play.
		start(Host.samples(50, 8, 25));
		Thread.sleep(6500);
		assertTrue("counted " + counted(), Math.abs(counted() - 8) <= 1);
	}

	@Test
	public void stillnessClosesTheSensorUntilLaterOrTheScreenComesOn() throws Exception {
		// 17 s lying still, then steps
		start(Host.samples(850, 3, 25));
		ST_PedometerAlgorithm algorithm = (ST_PedometerAlgorithm) get(pedometer, "algorithm");
		SensorConnection first = (SensorConnection) get(pedometer, "sensor");
		// 500 still samples, 10 s, set memsPowerState to 2, after which the sensor is expected to
		// close; 12 s allows for the start.
		assertTrue(waitFor(() -> first.getState() == SensorConnection.STATE_CLOSED, 12000));
		long closed = System.currentTimeMillis();
		assertEquals(2, algorithm.memsPowerState);
		assertEquals(0, counted());
		assertTrue(waitFor(() -> get(pedometer, "sensor") != first, 7000));
		long reopened = System.currentTimeMillis() - closed;
		// The sensor is expected back about 5 s after it closed.
		assertTrue("reopened after " + reopened, reopened > 4800 && reopened < 6000);
		// Still samples close it again at once; the screen coming on opens it at once
		SensorConnection second = (SensorConnection) get(pedometer, "sensor");
		assertTrue(waitFor(() -> second.getState() == SensorConnection.STATE_CLOSED, 1000));
		pedometer.allowPowerSaving(false);
		assertTrue(waitFor(() -> get(pedometer, "sensor") != second, 500));
		assertTrue(waitFor(() -> algorithm.memsPowerState == 0, 4000));
	}

	@Test
	public void stopDuringThePowerSavingWaitKeepsTheSensorClosed() throws Exception {
		// 12 s of still samples, past the 10 s that lead to the close, and no steps.
		start(Host.samples(600, 0, 0));
		SensorConnection first = (SensorConnection) get(pedometer, "sensor");
		assertTrue(waitFor(() -> first.getState() == SensorConnection.STATE_CLOSED, 12000));
		Thread saver = (Thread) get(pedometer, "powerSavingThread");
		pedometer.stop();
		assertTrue(waitFor(() -> !saver.isAlive(), 6000));
		// The same connection object shows that stop kept the waiting thread from reopening the
		// sensor.
		assertSame(first, get(pedometer, "sensor"));
	}

	@Test
	public void resetStartsTheCountOver() throws Exception {
		start(Host.samples(25, 6, 25));
		// 200 samples, 4 s; the reset comes once at least two steps are in.
		assertTrue(waitFor(() -> counted() >= 2, 4000));
		pedometer.reset();
		int before = counted();
		Thread.sleep(3000);
		for (int i = 0; i != deltas.size(); i++) {
			// No negative delta follows the reset, so steps already reported are not taken back.
			assertTrue(((Integer) deltas.elementAt(i)).intValue() > 0);
		}
		// getSteps counts only since the reset, so it equals what was reported after it and stays
		// below the six steps in the file.
		assertEquals(before + pedometer.getSteps(), counted());
		assertTrue(pedometer.getSteps() > 0 && pedometer.getSteps() < 6);
	}
}
