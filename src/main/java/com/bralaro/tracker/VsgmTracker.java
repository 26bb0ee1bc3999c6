/*
 * Creates one SendThread on the first event and queues every later TrackData on it, so all events
 * share one upload queue and one sending thread.
 */
package com.bralaro.tracker;

public class VsgmTracker {
	
	private static VsgmTracker instance;
	private SendThread mEventThread;
	
	private VsgmTracker() {}
	
	public static synchronized VsgmTracker getInstance() {
		if (instance == null) {
			instance = new VsgmTracker();
		}
		return instance;
	}
	
	public synchronized void event(TrackData trackData) {
		if (mEventThread == null) {
			mEventThread = SendThread.startSendThread();
		}
		mEventThread.addTask(trackData);
	}

}
