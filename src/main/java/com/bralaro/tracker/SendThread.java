package com.bralaro.tracker;

import com.bralaro.account.http.SdkHttpRequest;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 工作进程，负责信息的上传
 *
 */
public class SendThread {

	/**
	 * startSendThread sets this true. stopSendThread clears it, and the loop ends after its current sleep.
	 */
	private volatile boolean mRunning = false;
	private Thread mThread;
	private volatile LinkedBlockingQueue<TrackData> mQueue;

	private SendThread() {
		mThread = newThread();
	}

	public static SendThread startSendThread() {
		SendThread sendThread = new SendThread();
		// Set before the start, so a stop that comes first is not undone by run.
		sendThread.mRunning = true;
		sendThread.mThread.start();
		return sendThread;
	}

	public synchronized void addTask(TrackData trackData) {

        // The queue is created on the first task. Until then the worker loop finds nothing to
        // send.
        if (mQueue == null) {
            mQueue = new LinkedBlockingQueue<TrackData>();
        }
		mQueue.offer(trackData);
	}

	public LinkedBlockingQueue<TrackData> getTaskQueue() {
		return this.mQueue;
	}

	public void stopSendThread() {
		mRunning = false;
	}

	/**
	 * 每三秒检测一次数据队列。
	 */
	public Thread newThread() {
		Thread thread = new Thread() {
			public void run() {
				while (mRunning) {
					// At most one item is sent per 3-second cycle. asyncStart means the loop does
					// not wait for the response.
					if (mQueue != null && mQueue.size() > 0) {
						TrackData data = mQueue.poll();
						SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(data.getApiHost(), data.getApiMethod(), data.makeData());
						httpRequest.asyncStart();
					}
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException ignore) {}
				}
			}
		};
		return thread;
	}

}
