/*
 * Stand-in for the phone's accelerometer API (JSR 256), which no registry serves: only the members
 * that the pedometer MIDlet calls. The samples come from a text file, see SensorManager.
 */
package javax.microedition.sensor;

/** One channel's values of a sample. */
public class Data {

	private final ChannelInfo channelInfo;

	private final int[] values;

	public Data(String channelName, int value) {
		this.channelInfo = new ChannelInfo(channelName);
		this.values = new int[] { value };
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public int[] getIntValues() {
		return values;
	}
}
