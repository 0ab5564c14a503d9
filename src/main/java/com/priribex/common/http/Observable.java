package com.priribex.common.http;

import java.util.ArrayList;

/**
 * The base of objects that {@link Observer}s watch: each attached observer is told of a change
 * through {@link #notifyObservers()}.
 */
public abstract class Observable {
	private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

	public abstract HttpState getState();

	public synchronized void attach(Observer observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public synchronized void detach(Observer observer) {
		mObservers.remove(observer);
	}

	/**
	 * Calls update on a copy of the list, so an observer may detach itself while being told.
	 */
	public void notifyObservers() {
		ArrayList<Observer> observers;
		synchronized (this) {
			observers = new ArrayList<Observer>(mObservers);
		}
		for (Observer observer : observers) {
			observer.update(this);
		}
	}
}
