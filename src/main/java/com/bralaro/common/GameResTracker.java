/*
 * Reports game resource download progress as one stream per resource name and version.
 * sendGameResLoadingData feeds a lazily created singleton, which keeps only the newest snapshot
 * per key. For each key, an AddDataThread polls once a second and hands any pending snapshot to
 * that key's SendThread. A Handler loop on the SDK handler adds a second to the timer of each key
 * that sendData has flagged. The callers, poll threads and handler share the maps, and each touch
 * of them synchronizes on the tracker. destory makes the poll threads return and drops the
 * singleton, so the next call builds a fresh one.
 */
package com.bralaro.common;

import android.os.Handler;

import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.tracker.SendThread;
import com.bralaro.tracker.TrackData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GameResTracker {

	private static GameResTracker instance;
	private Map<String,GameResData> currentData = new HashMap<String,GameResData>();
	private Map<String,SendThread> sendThread = new HashMap<String,SendThread>();
	private Map<String,Integer> timeSecond = new HashMap<String,Integer>();
	private Map<String,AddDataThread> addDataThread = new HashMap<String,AddDataThread>();
	private Map<String,Boolean> isDataAdding = new HashMap<String,Boolean>();
	private GameResTracker(){
		
	}
	/**
	 * The single tracker is created on first use, and again after destory has cleared it.
	 */
	private static GameResTracker getInstance(){
		if(instance == null){
			instance = new GameResTracker();
		}
		return instance;
	}
	
	public synchronized void destory(){
		this.sendThread = null;
		this.currentData = null;
		GameResTracker.instance = null;
	}
	
	public static void sendGameResLoadingData(String resName,String resVersion,long totalSize,long currentSize,float speed){
		GameResTracker.getInstance().sendData(resName,resVersion, totalSize, currentSize, speed);
	}
	
	public synchronized void sendData(String resName,String resVersion,long totalSize,long currentSize,float speed){
		// The snapshot's time is the number of seconds counted so far for this key, or 0 before
		// the first tick. The value is fixed at construction, so a snapshot waiting to be sent
		// picks up no later ticks.
		GameResData data = this.new GameResData(resName,resVersion, totalSize, currentSize, speed,timeSecond.get(resName+"_"+resVersion)==null ? 0 : timeSecond.get(resName+"_"+resVersion));
		currentData.put(data.getKey(), data);
		// The timer counts only while this flag is raised, and the key's poll thread lowers it on
		// its next pass.
		isDataAdding.put(data.getKey(), true);
		if( sendThread.get(data.getKey()) == null ) {
			// startSendThread runs once per key, and later snapshots of that key go to the same
			// SendThread.
			sendThread.put(data.getKey(), SendThread.startSendThread());
			// One timer counts the seconds of every key.
			if (sendThread.size() == 1) startCountTime();
		}
		if(addDataThread.get(data.getKey()) == null) {
			AddDataThread addData = this.new AddDataThread(data.getKey());
			addDataThread.put(data.getKey(),addData);
			addData.start();
		}
	}
	
	// 每秒为仍在更新数据的资源累加下载时间
	private void startCountTime(){
		Handler handler = BralaRoSDK.getInstance().getHandler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (GameResTracker.this) {
					Iterator<String> iter = isDataAdding.keySet().iterator();
					while(iter.hasNext()){
						String key = iter.next();
						if( isDataAdding.get(key) != null && isDataAdding.get(key) ){
							int i = timeSecond.get(key) == null ? 0 : timeSecond.get(key);
							i++;
							timeSecond.put(key, i);
						}
					}
				}
				startCountTime();
			}
		}, 1000);
		
	}
	
	private class AddDataThread extends Thread {
		String key;
		/**
		 * Counts the polls that found pending data. It starts at 0, so the first snapshot goes out
		 * on the first poll.
		 */
		int count;
		public AddDataThread(String key) {
			this.count  = 0;
			this.key = key;
		}
		@Override
		public void run() {
			// One thread per key polls once each second, until destory drops the maps.
			while(true){
				synchronized (GameResTracker.this) {
					if (GameResTracker.this.currentData == null) return;
					if( GameResTracker.this.currentData.get(key) != null ){
						// A snapshot is sent only at counts 0, 3, 6 and so on. If data arrives
						// every second, the first poll sends and then every third poll sends, and
						// in between the newest snapshot replaces any unsent one.
						if( (this.count % 3) == 0){
							GameResTracker.this.sendThread.get(key).addTask( GameResTracker.this.currentData.get(key));
							// Clearing the entry makes later polls skip this key, with count and
							// the flag left as they are, until sendData stores a new snapshot.
							GameResTracker.this.currentData.put(key, null);
						}
						// The flag is lowered on every poll that finds data, whether or not that
						// poll sends it.
						isDataAdding.put(key, false);
						count++;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}
	/**
	 * Holds one progress snapshot. It has no setters, and its fields become the request
	 * parameters.
	 */
	public class GameResData implements TrackData {
		private String resName;
		private String resVersion;
		private long totalSize;
		private long currentSize;
		private float speed;
		private int time;
		public GameResData(String resName,String resVersion,long totalSize,long currentSize,float speed,int time) {
			this.resName = resName;
			this.resVersion = resVersion;
			this.totalSize = totalSize;
			this.currentSize = currentSize;
			this.speed = speed;
			this.time = time;
		}
		@Override
		public Hashtable<String, String> makeData() {
			// Each value is built by string concatenation, so a null name or version is sent as
			// the text null.
			Hashtable <String,String> params = new Hashtable <String,String> ();
			params.put("name", ""+this.resName);
			params.put("version", ""+this.resVersion);
			params.put("size", ""+this.totalSize);
			params.put("current", ""+this.currentSize);
			params.put("speed", ""+this.speed);
			params.put("downloadTime", ""+this.time);
			return params;
		}
		/**
		 * Every per-key map uses this key. Name a_b with version c and name a with version b_c
		 * both give a_b_c and share one entry.
		 */
		public String getKey(){
			return resName + "_" + resVersion;
		}
		@Override
		public String getApiHost() {
			// Reports go to the login host, so they follow isTestMode and the Thai flags in
			// Config.
			return Config.getLoginHost();
		}
		@Override
		public String getApiMethod() {
			return "/cdn/index";
		}
	}
	
}
