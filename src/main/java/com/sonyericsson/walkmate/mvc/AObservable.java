package com.sonyericsson.walkmate.mvc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 *         A simple observable implementation.
 *         Objects that subclass AObservable can be observed by other objects
 *         that implement the IObserver interface.
 * 
 */

public abstract class AObservable implements IObservable {
	/*********************************************************************
	 * Fields
	 *********************************************************************/
	/** Observers */
	private final Vector observers = new Vector();

	/** Flag signalling if object has changes to be communicated */
	private boolean hasChanged = false;

	/*********************************************************************
	 * Final Methods
	 *********************************************************************/
	/**
	 * Adds an observer to this object
	 * 
	 * @param observer
	 *            the IObserver to be added
	 */
	public final void addObserver(IObserver observer) {
		// Duplicates are ignored, so an observer is called once per notification.
		if (!observers.contains(observer))
			observers.addElement(observer);
	}

	/**
	 * Removes the specified observer from this object
	 * 
	 * @param observer
	 */
	public final void removeObserver(IObserver observer) {
		// Removing an observer that was never added does nothing.
		observers.removeElement(observer);
	}

	/**
	 * Notifies all observers of changes for this object, plus a Object to pass
	 * along
	 * 
	 * @param arg
	 */
	public final void notifyObservers(Object arg) {
		// Does nothing unless setChanged ran since the last notification. The flag is cleared
		// before the callbacks run, so a setChanged made inside update holds for the next notify.
		if (hasChanged == true) {
			// clear changed flag
			hasChanged = false;

			// Observers are called in the order they were added.
			for (Enumeration enu = observers.elements(); enu.hasMoreElements();) {
				((IObserver) enu.nextElement()).update(this, arg);
			}
		}
	}

	/**
	 * Notifies all observers of changes for this object, plus an int to pass
	 * along
	 * 
	 * @param arg
	 */
	public final void notifyObservers(int arg) {
		if (hasChanged == true) {
			// clear changed flag
			hasChanged = false;

			for (Enumeration enu = observers.elements(); enu.hasMoreElements();) {
				((IObserver) enu.nextElement()).update(this, arg);
			}
		}
	}

	/**
	 * Notifies all observers of changes for this object, plus a String to pass
	 * along
	 * 
	 * @param arg
	 */
	public final void notifyObservers(String arg) {
		if (hasChanged == true) {
			// clear changed flag
			hasChanged = false;

			for (Enumeration enu = observers.elements(); enu.hasMoreElements();) {
				((IObserver) enu.nextElement()).update(this, arg);
			}
		}
	}

	/**
	 * Notifies all observers of changes for this object, plus a boolean to pass
	 * along
	 * 
	 * @param arg
	 */
	public final void notifyObservers(boolean arg) {
		if (hasChanged == true) {
			// clear changed flag
			hasChanged = false;

			for (Enumeration enu = observers.elements(); enu.hasMoreElements();) {
				((IObserver) enu.nextElement()).update(this, arg);
			}
		}
	}

	/**
	 * Set flag to true
	 */
	public final void setChanged() {
		// Applies only to the next notifyObservers call, whichever overload it is.
		hasChanged = true;
	}
}
