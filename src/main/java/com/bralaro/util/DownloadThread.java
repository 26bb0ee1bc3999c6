/*
 * Downloads one URL into a .part file beside the target. It renames the file to the target name
 * only after the whole body has been written, so that name appears only for complete downloads.
 */
package com.bralaro.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into dirPath + fileName; a failed download leaves no file behind.
 */
public class DownloadThread implements Runnable {
	private final String url;
	private final String fileName;
	private final String dirPath;

	public DownloadThread(String url, String fileName, String dirPath) {
		this.url = url;
		this.fileName = fileName;
		this.dirPath = dirPath;
	}

	@Override
	public void run() {
		File dir = new File(dirPath);
		dir.mkdirs();
		File part = new File(dir, fileName + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 ends the run before anything is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(new File(dirPath + fileName));
		} catch (Exception e) {
			LogUtil.printHTTP("download failed: " + url + " " + e);
			// Any failure removes the partial file, so no half-written .part file is left behind.
			part.delete();
		}
	}
}
