/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

public class SensorInfo {

	private final String url;

	SensorInfo(String url) {
		this.url = url;
	}

	/** The URL that Connector.open takes; its scheme "sensor" leads to org.microemu.cldc.sensor.Connection. */
	public String getUrl() {
		return url;
	}
}
