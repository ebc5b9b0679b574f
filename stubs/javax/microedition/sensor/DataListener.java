/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

public interface DataListener {

	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
