/*
 * Builds a form request from headers and post values and sends it with HttpURLConnection. run()
 * posts requestDidStart to the main looper, then calls execute(). After that it posts
 * requestDidSuccess with the body, or requestDidFailed when execute() threw or returned null.
 * execute() signs first, then encodes the form in key order; a GET gets the form in the URL and a
 * POST gets it in the body through writeBody. The listener is transient, so a deserialized request
 * has none and reports nothing.
 */
package com.bralaro.common.http;

import android.os.Handler;
import android.os.Looper;

import com.bralaro.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * One form request. asyncStart() runs it on a worker thread; run() runs it on the calling thread.
 * The listener is always called on the main thread.
 */
public class HttpRequest implements Serializable, Runnable {
	private static final long serialVersionUID = 1L;

	public interface HttpEventListener {
		void requestDidStart(HttpRequest request);

		void requestDidSuccess(HttpRequest request, String result);

		void requestDidFailed(HttpRequest request);
	}

	private final String method;
	private final String url;
	private final String function;
	/**
	 * A Hashtable rejects null values, which is why addHeader stores null as "".
	 */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	/**
	 * A TreeMap keeps keys sorted, so sign() and the form encoding both walk the values in the
	 * same key order.
	 */
	protected final TreeMap<String, String> postValues = new TreeMap<String, String>();
	private Object tag;
	private String flagKey;
	private transient HttpEventListener listener;

	public HttpRequest(String method, String url, String function) {
		this.method = method;
		this.url = url;
		this.function = function;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value == null ? "" : value);
	}

	public void addPostValue(String key, String value) {
		postValues.put(key, value == null ? "" : value);
	}

	public void addPostValue(String key, int value) {
		postValues.put(key, String.valueOf(value));
	}

	public String getFunction() {
		return function;
	}

	public String getUrl() {
		return url + function;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Signs the request when it starts: the current time goes in as Keys' "time", and the MD5 of
	 * every value in key order followed by the signing key goes in under flagKey.
	 */
	public HttpRequest setFlagKey(String flagKey) {
		this.flagKey = flagKey;
		return this;
	}

	/** The key that signs this request; a subclass picks it by host. */
	protected String getSignKey() {
		return WebAPI.PAY_KEY;
	}

	public void setHttpEventListener(HttpEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts a new thread, so calling it twice sends the request twice, each time with a
	 * fresh signature.
	 */
	public void asyncStart() {
		new Thread(this, "http " + function).start();
	}

	@Override
	public void run() {
		// Both messages go to the same main looper in order, so requestDidStart runs before the
		// result callback.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.requestDidStart(HttpRequest.this);
			}
		});
		String result = null;
		try {
			result = execute();
		} catch (Exception e) {
			LogUtil.printHTTP(getUrl() + " failed: " + e);
		}
		final String response = result;
		post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the result is delivered, so one set after asyncStart
				// still receives the result.
				if (listener == null) return;
				if (response == null) {
					listener.requestDidFailed(HttpRequest.this);
				} else {
					listener.requestDidSuccess(HttpRequest.this, response);
				}
			}
		});
	}

	private void sign() {
		if (flagKey == null) return;
		// Drops any earlier signature so that a rerun does not hash it into the new one. The
		// "time" value is also replaced.
		postValues.remove(flagKey);
		postValues.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder text = new StringBuilder();
		// Only values are joined, in key order. With {a=1, b=x, time=100}, the text hashed is
		// "1x100" followed by the sign key, and that hash is stored under flagKey.
		for (String value : postValues.values()) {
			text.append(value);
		}
		postValues.put(flagKey, MD5.crypt(text + getSignKey()));
	}

	/** Sends the request; the body on HTTP 200, null on any other answer. */
	protected String execute() throws Exception {
		sign();
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : postValues.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		// Any method other than "post", in any letter case, is sent as GET.
		boolean isPost = "post".equalsIgnoreCase(method);
		String target = getUrl();
		if (!isPost && form.length() > 0) {
			// Joins with "&" when the URL already has a query; otherwise it starts one with "?".
			target += (target.contains("?") ? "&" : "?") + form;
		}
		LogUtil.printHTTP(method + " " + target + (isPost ? " " + form : ""));
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// A connect taking longer than 15 s or a read longer than 30 s throws; run() catches it
		// and reports failure.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(isPost ? "POST" : "GET");
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		if (isPost) {
			writeBody(conn, form.toString());
		}
		// Any code other than 200 gives null, which run() reports as requestDidFailed; the error
		// body is not read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			LogUtil.printHTTP(target + " answered " + conn.getResponseCode());
			return null;
		}
		String body = readAll(conn.getInputStream());
		LogUtil.printHTTP(target + " -> " + body);
		return body;
	}

	/** Writes the form; a subclass may send another body. */
	protected void writeBody(HttpURLConnection conn, String form) throws Exception {
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}

	protected static void post(Runnable runnable) {
		// A new Handler on the main looper, so this can be called from the worker thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
