package com.ixrodex.sdk;

import android.util.SparseArray;

import org.json.JSONObject;

/**
 * Hands each frame that the push server sends to the listener set for its action, and keeps the
 * server's clock from the "server_time" (seconds) that frames carry.
 */
public enum PushMessageManager {
	INSTANCE;

	public interface PushMessageListener {
		void onMessagePush(JSONObject msg);
	}

	private final SparseArray<PushMessageListener> listeners = new SparseArray<PushMessageListener>();
	private volatile long serverTimeOffset;

	public void setMessageListener(int actionId, PushMessageListener listener) {
		synchronized (listeners) {
			listeners.put(actionId, listener);
		}
	}

	/** The server's time in milliseconds, as far as the frames have told it; else the device's. */
	public long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/** Called with each frame's action and data by CommonReceiver. */
	public void onMessagePush(int actionId, JSONObject data) {
		long serverTime = data.optLong("server_time", 0);
		if (serverTime > 0) {
			serverTimeOffset = serverTime * 1000 - System.currentTimeMillis();
		}
		PushMessageListener listener;
		synchronized (listeners) {
			listener = listeners.get(actionId);
		}
		if (listener != null) {
			listener.onMessagePush(data);
		}
	}
}
