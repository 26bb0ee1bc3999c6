/*
 * Posts a file as multipart/form-data. writeBody writes one part for each entry of postValues,
 * then the file part, then the closing boundary, streaming the file in 8 KB blocks. Because the
 * whole body length is counted before sending, fixed-length streaming is used. Each block sent
 * posts a progress call to the upload listener.
 */
package com.bralaro.sdks.upload;

import com.bralaro.common.http.MVHttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Uploads one file as multipart form data, telling the listener how much was sent.
 */
public class MVUploadHttpRequest extends MVHttpRequest {
	private static final long serialVersionUID = 1L;
	private static final String BOUNDARY = "----VsgmUploadBoundary";

	private final String fileField;
	private final File file;
	private final transient UploadHttpEventListener uploadListener;

	public MVUploadHttpRequest(String host, String function, String fileField, File file, UploadHttpEventListener listener) {
		super("post", host, function);
		this.fileField = fileField;
		this.file = file;
		this.uploadListener = listener;
		setHttpEventListener(listener);
	}

	@Override
	protected void writeBody(HttpURLConnection conn, String form) throws Exception {
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> entry : postValues.entrySet()) {
			head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(entry.getKey())
					.append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
		}
		head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
				.append("\"; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		final long size = file.length();
		// The declared length has to equal the bytes written: head, file and tail. The tail is 30
		// bytes, because the boundary is 22 characters plus 8 characters of dashes and line
		// breaks. So a 300-byte head with a 50,000-byte file gives 50,330.
		conn.setFixedLengthStreamingMode(headBytes.length + size + tail.length);
		OutputStream out = conn.getOutputStream();
		out.write(headBytes);
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		long sent = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			sent += n;
			// read is copied into a final local so that each posted Runnable reports the count at
			// the moment its block was written, not a later one.
			final long read = sent;
			// On the main thread, after requestDidStart and before the answer, as the other calls.
			if (uploadListener != null) post(new Runnable() {
				@Override
				public void run() {
					uploadListener.onUploadPercent(MVUploadHttpRequest.this, read, size);
				}
			});
		}
		in.close();
		out.write(tail);
		out.close();
	}
}
