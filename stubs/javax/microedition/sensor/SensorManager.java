/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

/**
 * Finds the one stand-in accelerometer while the system property accelerometer.samples names a
 * file of samples: one sample a line, three integers "x y z" in milli-g (1000 is 1 g). The file is
 * played in real time at org.microemu.cldc.sensor.Connection.RATE samples a second.
 */
public class SensorManager {

	/** System property naming the samples file. */
	public static final String SAMPLES = "accelerometer.samples";

	public static SensorInfo[] findSensors(String quantity, String contextType) {
		if ("acceleration".equals(quantity) && System.getProperty(SAMPLES) != null) {
			return new SensorInfo[] { new SensorInfo("sensor:acceleration;contextType=" + contextType) };
		}
		return new SensorInfo[0];
	}
}
