/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

public class ChannelInfo {

	private final String name;

	ChannelInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
