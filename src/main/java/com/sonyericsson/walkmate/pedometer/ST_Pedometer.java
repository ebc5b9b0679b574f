package com.sonyericsson.walkmate.pedometer;

import com.sonyericsson.walkmate.mvc.AObservable;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * 
 * This class handles the communication with the ST Accelerometer.
 */
public class ST_Pedometer extends AObservable implements DataListener, Runnable {

	static final String CHANNEL_NAME_X = "axis_x";
	static final String CHANNEL_NAME_Y = "axis_y";
	static final String CHANNEL_NAME_Z = "axis_z";

	// The SENSITIVITY parameter to scale the acceleration values
	static final int SENSITIVITY = 46;

	private ST_PedometerAlgorithm algorithm;

	// Step counter and Old step counted value
	private int steps, oldSteps;
	// The URL of the sensor data
	private String url;

	// The one connector to be used for communicating with the sensor
	private SensorConnection sensor;
	private int[] channels = new int[3];

	private volatile Thread powerSavingThread;

	/**
	 * Gets the current step count since the last reset or since start
	 * 
	 * @return the step count
	 */
	public int getSteps() {
		return steps;
	}

	/**
	 * Initilizes the pedometer and starts the sensor
	 * 
	 * @return true if the sensor connected, and false otherwise
	 */
	public boolean start() {

		algorithm = new ST_PedometerAlgorithm();

		// High sensitivity level
		algorithm.sensitivity = 2;

		// Initialize the algorithm
		algorithm.Init();

		oldSteps = 0;

		try {

			// Each pass overwrites url, so only the last acceleration sensor found is opened. If
			// opening fails, false is returned.
			SensorInfo[] si = SensorManager.findSensors("acceleration", "user");

			for (int i = 0; i != si.length; i++) {
				url = si[i].getUrl();
			}

			sensor = (SensorConnection) Connector.open(url);
			// A buffer of one sample makes dataReceived run for each reading.
			sensor.setDataListener(this, 1, 0, true, false, true);
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Reset the pedometer to zero steps
	 */
	public void reset() {

		// Initialize the algorithm
		algorithm.Init();

		// steps keeps its last value until the next sample arrives.
		oldSteps = 0;

	}

	/**
	 * Stops the pedometer/unbinds the sensor
	 */
	public void stop() {

		// A power-saving wait that is going on ends without reopening the sensor.
		powerSavingThread = null;
		try {

			// Skipped when no sensor was opened or it is already closed, so stop can run twice.
			if (sensor != null && sensor.getState() != SensorConnection.STATE_CLOSED) {
				sensor.removeDataListener();
				sensor.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Get new acceleration data
	public void dataReceived(SensorConnection sensor, Data[] data,
			boolean isDataLost) {

		// Saved before reading, so the deltas compare against the previous sample. A channel
		// absent from data gives a delta of 0.
		movementOldX = movementX;
		movementOldY = movementY;
		movementOldZ = movementZ;

		// Get X,Y,Z values and channel names
		for (int i = 0; i != data.length; i++) {

			if (data[i].getChannelInfo().getName().compareTo(CHANNEL_NAME_X) == 0) {
				// Scale X value
				channels[0] = data[i].getIntValues()[0] / SENSITIVITY;
				// Movement uses raw absolute values. Only the algorithm input is divided by
				// SENSITIVITY, so a raw 1000 becomes 21.
				movementX = Math.abs(data[i].getIntValues()[0]);
			} else if (data[i].getChannelInfo().getName()
					.compareTo(CHANNEL_NAME_Y) == 0) {
				// Scale Y value
				channels[1] = data[i].getIntValues()[0] / SENSITIVITY;
				movementY = Math.abs(data[i].getIntValues()[0]);
			} else if (data[i].getChannelInfo().getName()
					.compareTo(CHANNEL_NAME_Z) == 0) {
				// Scale Z value
				channels[2] = data[i].getIntValues()[0] / SENSITIVITY;
				movementZ = Math.abs(data[i].getIntValues()[0]);
			}
		}

		movementDeltaX = Math.abs(movementX - movementOldX);
		movementDeltaY = Math.abs(movementY - movementOldY);
		movementDeltaZ = Math.abs(movementZ - movementOldZ);

		// Call the ST PEDOMETER ALGORITHM to get step count
		algorithm.CalAcc(channels[0], channels[1], channels[2]);
		algorithm.PedoAlgo();
		// Obtain output from the algorithm

		steps = algorithm.GetSteps();

		// If step counter has changed
		if (oldSteps != steps) {

			// Observers receive the increase, not the total: a change from 10 to 13 sends 3.
			int delta = steps - oldSteps;
			notifySteps(delta);
			oldSteps = steps;

		}

		// The counter stays within 0 to 20. Moving is reported on climbing to 5 and still on
		// falling to 4, so from 20 it takes 16 quiet samples to stop.
		if (movementDeltaX + movementDeltaY + movementDeltaZ > 60) {
			movementCounter++;

			if (movementCounter == 5)
				notifyMovement(true);
			else if (movementCounter == 21)
				movementCounter = 20;

		} else {

			movementCounter--;

			if (movementCounter == 4)
				notifyMovement(false);
			else if (movementCounter == -1)
				movementCounter = 0;

		}
		
		// Algorithm reports low power mode: close the sensor and reopen it later
		if (allowPowerSaving && algorithm.memsPowerState == 2){
			
			// The sensor is closed first, so no samples arrive during the wait. run then reopens
			// the same URL.
			stop();
			powerSavingThread = new Thread(this);
			powerSavingThread.start();
			
		}
		

	}

	public void run() {
		
		try {
			// An interrupt from allowPowerSaving(false) ends the wait early, and the sensor is
			// reopened at once, unless stop has run since.
			Thread.sleep(5000);
		} catch (InterruptedException e) {}
		if (powerSavingThread != Thread.currentThread())
			return;
		
		try {
			sensor = (SensorConnection) Connector.open(url);
			sensor.setDataListener(this, 1, 0, true, false, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	private final void notifySteps(int steps) {
		setChanged();
		notifyObservers(steps);
	}

	private int movementX = 0, movementY = 0, movementZ = 0, movementOldX = 0, movementOldY = 0, movementOldZ = 0;
	private int movementDeltaX = 0, movementDeltaY = 0, movementDeltaZ = 0;
	private int movementCounter = 0;

	private final synchronized void notifyMovement(boolean isMoving) {
		setChanged();
		notifyObservers(isMoving);
	}

	private volatile boolean allowPowerSaving = true;

	public final void allowPowerSaving(boolean allowPowerSaving) {
		this.allowPowerSaving = allowPowerSaving;
		if (!allowPowerSaving && powerSavingThread != null
				&& powerSavingThread.isAlive())
			powerSavingThread.interrupt();
	}

}
