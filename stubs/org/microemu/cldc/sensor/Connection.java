/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves. MicroEmulator's
 * Connector opens a URL of scheme "sensor" through this class.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorManager;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * An open accelerometer connection. The file named by SensorManager.SAMPLES is played from its
 * first line when a connection opens and no play of that file is going on; connections opened
 * while it plays join it. Each sample is one dataReceived with the channels axis_x, axis_y and
 * axis_z; samples that come while no listener is set are lost, as on the device.
 */
public class Connection implements ConnectionImplementation, SensorConnection {

	/** Samples a second, played in real time. */
	public static final int RATE = 50;

	private static final int STATE_OPENED = 1;

	/** The open connections. */
	private static final Vector connections = new Vector();

	/** The file that is playing, null when none is. */
	private static volatile String playing;

	private volatile DataListener listener;

	private volatile int state = STATE_OPENED;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		final String file = System.getProperty(SensorManager.SAMPLES);
		if (file == null) {
			throw new ConnectionNotFoundException(name);
		}
		synchronized (connections) {
			connections.addElement(this);
			if (!file.equals(playing)) {
				playing = file;
				Thread player = new Thread(new Runnable() {
					public void run() {
						play(file);
					}
				});
				player.setDaemon(true);
				player.start();
			}
		}
		return this;
	}

	private static void play(String file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			long start = System.currentTimeMillis();
			long count = 0;
			String line;
			while ((line = reader.readLine()) != null && file.equals(playing)) {
				StringTokenizer values = new StringTokenizer(line);
				if (values.countTokens() != 3) {
					continue;
				}
				Data[] data = new Data[] { new Data("axis_x", Integer.parseInt(values.nextToken())),
						new Data("axis_y", Integer.parseInt(values.nextToken())),
						new Data("axis_z", Integer.parseInt(values.nextToken())) };
				long wait = start + count++ * 1000 / RATE - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
				Object[] open;
				synchronized (connections) {
					open = new Object[connections.size()];
					connections.copyInto(open);
				}
				for (int i = 0; i != open.length; i++) {
					Connection connection = (Connection) open[i];
					DataListener listener = connection.listener;
					if (listener != null) {
						listener.dataReceived(connection, data, false);
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (connections) {
			if (file.equals(playing)) {
				playing = null;
			}
		}
	}

	public int getState() {
		return state;
	}

	public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) {
		this.listener = listener;
	}

	public void removeDataListener() {
		listener = null;
	}

	public void close() {
		listener = null;
		state = STATE_CLOSED;
		synchronized (connections) {
			connections.removeElement(this);
		}
	}
}
