/*
 * Collects download progress snapshots for each resource, keyed by name and version, and forwards
 * them for upload. Each report stores the newest snapshot in currentData. The first report for a
 * key creates that key's SendThread and AddDataThread, and the first key also starts a one-second
 * counting loop on the SDK handler. The loop adds a second to timeSecond for each key whose
 * isDataAdding flag is true. sendData sets that flag and AddDataThread clears it each second, so
 * time grows only while snapshots keep arriving. destory nulls the shared maps, which ends the
 * AddDataThread loops.
 */
package com.bralaro.tracker;

import android.os.Handler;

import com.bralaro.common.Config;
import com.bralaro.sdks.game.BralaRoSDK;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 游戏资源下载加载的统计
 * 
 */
public class GameResTracker {

	/**
	 * Created lazily by getInstance. destory resets it to null, so the next static report builds a
	 * fresh tracker with empty maps.
	 */
	private static GameResTracker instance;
	private GameResTracker() {
	}

	private static GameResTracker getInstance() {
		if (instance == null) {
			instance = new GameResTracker();
		}
		return instance;
	}

	/**
	 * Nulling currentData makes each AddDataThread return on its next pass. Nulling instance makes
	 * the next report start over.
	 */
	public synchronized void destory() {
		sendThread = null;
		currentData = null;
		instance = null;
	}

	/**
	 * Holds the newest snapshot per key that has not been handed off yet. AddDataThread stores
	 * null after handing one to the send thread.
	 */
	private Map<String, GameResData> currentData = new HashMap<String, GameResTracker.GameResData>();
	private Map<String, SendThread> sendThread = new HashMap<String, SendThread>();
	/**
	 * Seconds counted per key. Only the counting loop writes it, under the isDataAdding lock, and
	 * sendData reads it as the snapshot's download time.
	 */
	private Map<String, Integer> timeSecond = new HashMap<String, Integer>();
	private Map<String, AddDataThread> addDataThread = new HashMap<String, AddDataThread>();
	/**
	 * True after a new snapshot and false after AddDataThread's next pass with data, so the
	 * counter ticks only for downloads still reporting.
	 */
	private Map<String, Boolean> isDataAdding = new HashMap<String, Boolean>();

	/**
	 * 发送数据，起定时器，每3秒放入发送线程去发送
	 * 
	 * @param resName
	 * @param resVersion
	 * @param totalSize
	 * @param currentSize
	 * @param speed
	 */
	public static void sendGameResLoadingData(String resName, String resVersion,
			long totalSize, long currentSize, float speed) {
		getInstance().sendData(resName, resVersion, totalSize, currentSize, speed);
	}

	public synchronized void sendData(String resName, String resVersion, long totalSize,
			long currentSize, float speed) {
		// Uses the seconds counted so far for this key, or 0 before the first tick. For example, a
		// snapshot taken after 7 ticks carries downloadTime 7.
		final GameResData data = new GameResData(resName, resVersion, totalSize,
				currentSize, speed,null == timeSecond.get(resName + "_" + resVersion) ? 0 : timeSecond.get(resName + "_" + resVersion));

		// Replaces any snapshot not yet handed off, so only the newest one can reach the server.
		currentData.put(data.getKey(), data);
		synchronized (isDataAdding) {
			isDataAdding.put(data.getKey(), true);
		}
		// The first call for a key starts its send thread; the first key starts the one counting
		// loop that counts every key.
		if (sendThread.get(data.getKey()) == null) {
			sendThread.put(data.getKey(), SendThread.startSendThread());
			if (sendThread.size() == 1) startCountTime();
		}

		// One AddDataThread per key. It loops until destory drops the maps.
		if (addDataThread.get(data.getKey()) == null) {
			AddDataThread addDataPrecess = new AddDataThread(data.getKey());
			addDataThread.put(data.getKey(), addDataPrecess);
			addDataPrecess.start();
		}
	}

	/**
	 * 计时器，每一秒钟为有新数据的资源记录下载时间+1
	 */
	private void startCountTime() {
		Handler mainHandler = BralaRoSDK.getInstance().getHandler();
		Runnable task = new Runnable() {

			@Override
			public void run() {
				// Locks the same map that sendData and AddDataThread change the flags under, so no
				// flag changes while the keys are walked.
				synchronized (isDataAdding) {
					Iterator<String> it = isDataAdding.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (isDataAdding.get(key) != null
								&& isDataAdding.get(key).booleanValue()) {
							// For example, a key at 4 seconds whose flag is true becomes 5.
							int time = timeSecond.get(key) == null ? 0
									: timeSecond.get(key);
							time += 1;
							timeSecond.put(key, time);

						}
					}
				}
				// Reposts itself, so the count runs once a second without end. Only the first key
				// starts it, because of the size check in sendData.
				startCountTime();
			}
		};
		mainHandler.postDelayed(task, 1000);
	}

	/**
	 * One resource's progress, posted as form fields to the login host under /cdn/index.
	 */
	public class GameResData implements TrackData {

		private String resName;
		private String resVersion;
		private long totalSize;
		private long currentSize;
		private float speed;
		private int time;

		public GameResData(String resName, String resVersion, long totalSize,
				long currentSize, float speed, int time) {
			this.resName = resName;
			this.resVersion = resVersion;
			this.totalSize = totalSize;
			this.currentSize = currentSize;
			this.speed = speed;
			this.time = time;
		}

		@Override
		public Hashtable<String, String> makeData() {
			Hashtable<String, String> data = new Hashtable<String, String>();
			// The "" prefix turns each value into text, and a null name or version becomes "null".
			data.put("name", "" + resName);
			data.put("version", "" + resVersion);
			data.put("size", "" + totalSize);
			data.put("current", "" + currentSize);
			data.put("speed", "" + speed);
			data.put("downloadTime", "" + time);
			return data;
		}

		/**
		 * Key shared by every map. For example, "map" with version "1.2" gives "map_1.2".
		 */
		public String getKey() {
			return resName + "_" + resVersion;
		}

		@Override
		public String getApiHost() {
			return Config.getLoginHost();
		}

		@Override
		public String getApiMethod() {
			return "/cdn/index";
		}

	}

	private class AddDataThread extends Thread {
		String key;
		/**
		 * Counts only the passes that found a snapshot.
		 */
		int count = 0;

		public AddDataThread(String key) {
			this.key = key;
		}

		@Override
		public void run() {
			while (true) {
				// Under the tracker's lock, so a snapshot that sendData stores meanwhile is not
				// cleared unsent.
				synchronized (GameResTracker.this) {
					if (currentData == null) return;
					if (currentData.get(key) != null) {
						// With count 0, 1, 2 and 3 on passes that find data, the snapshot is sent
						// at 0 and 3. At 1 and 2 it stays in the map, where a newer report may
						// replace it.
						if (count % 3 == 0) {
							// The send thread exists here because sendData stores it before it
							// starts this thread.
							sendThread.get(key).addTask(currentData.get(key));
							currentData.put(key, null);
						}
						synchronized (isDataAdding) {
							// Cleared on each pass with data, so the counter keeps ticking only if
							// sendData sets the flag again within the next second.
							isDataAdding.put(key, false);
						}
						count++;
					}
				}
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
