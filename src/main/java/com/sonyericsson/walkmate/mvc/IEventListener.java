package com.sonyericsson.walkmate.mvc;

/**
 * 
 *
 * The methods in this interface are called when different events happen
 */

public interface IEventListener {
	
	/**
	 * Called when a key is pressed
	 * @param keyCode The pressed key
	 */
	public void keyPressed(int keyCode);
	
	/**
	 * Called when the screen is on.
	 */
	public void screenIsOn();
	
	/**
	 * Called when the screen is off.
	 */
	public void screenIsOff();
	
	/**
	 * Unlike the event callbacks above, this one is passed the IObserver the request concerns.
	 */
	public void requestUpdate(IObserver observer);
}
