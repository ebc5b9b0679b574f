/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {

	int STATE_CLOSED = 4;

	int getState();

	void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded);

	void removeDataListener();
}
