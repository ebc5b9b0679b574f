package com.sonyericsson.walkmate.mvc;

/**
 * 
 *         A simple observer interface. This interface
 *         enables an object to observe IObservables
 * 
 */

public interface IObserver {
	/*********************************************************************
	 * Methods
	 *********************************************************************/
	/**
	 * This method gets called on IObservable notifications
	 * 
	 * @param observable
	 * @param arg
	 */
	public void update(IObservable observable, Object arg);

	/**
	 * This method gets called on IObservable notifications
	 * 
	 * @param observable
	 * @param arg
	 */
	public void update(IObservable observable, int arg);

	/**
	 * This method gets called on IObservable notifications
	 * 
	 * @param observable
	 * @param arg
	 */
	public void update(IObservable observable, String arg);

	/**
	 * This method gets called on IObservable notifications
	 * 
	 * @param observable
	 * @param arg
	 */
	public void update(IObservable observable, boolean arg);
}
