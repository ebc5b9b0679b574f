package com.sonyericsson.walkmate.mvc;

/**
 * 
 *         A simple observable interface.
 *         Objects that implement IObservable can be observed by IObservers.
 * 
 */

public interface IObservable {
	/*********************************************************************
	 * Methods
	 *********************************************************************/
	/**
	 * Adds an observer to this object
	 * 
	 * @param observer
	 */
	public void addObserver(IObserver observer);

	/**
	 * Removes the specified observer from this object
	 * 
	 * @param observer
	 */
	public void removeObserver(IObserver observer);

	/**
	 * Notifies all observers of changes for this object, plus a Object to pass
	 * along
	 * 
	 * @param arg
	 */
	public void notifyObservers(Object arg);

	/**
	 * Notifies all observers of changes for this object, plus an int to pass
	 * along
	 * 
	 * @param arg
	 */
	public void notifyObservers(int arg);

	/**
	 * Notifies all observers of changes for this object, plus a String to pass
	 * along
	 * 
	 * @param arg
	 */
	public void notifyObservers(String arg);

	/**
	 * Notifies all observers of changes for this object, plus a boolean to pass
	 * along
	 * 
	 * @param arg
	 */
	public void notifyObservers(boolean arg);
	
	/**
	 * Set flag to true
	 */
	public void setChanged();
}
