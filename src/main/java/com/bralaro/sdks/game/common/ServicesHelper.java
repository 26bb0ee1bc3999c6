package com.bralaro.sdks.game.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.bralaro.account.MobUserManager;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.DeviceInfo;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.upload.MVUploadHttpRequest;
import com.bralaro.sdks.upload.UploadHttpEventListener;
import com.norretro.view.ServicesWebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the customer service page between openings of its window, and scales and uploads the
 * images that the player picks for the forum and the service.
 */
public class ServicesHelper {
	public static final String UPLOAD = "/api/upload";
	private static final int MAX_SIDE = 1280;
	private static ServicesHelper instance;

	private ServicesWebView servicesWebView;
	private Activity activity;

	public static synchronized ServicesHelper getInstance() {
		if (instance == null) {
			instance = new ServicesHelper();
		}
		return instance;
	}

	/** The service page, made anew when the window's Activity changes. */
	public ServicesWebView getServicesWebView(Activity activity) {
		if (servicesWebView == null || this.activity != activity) {
			this.activity = activity;
			servicesWebView = new ServicesWebView(activity);
			servicesWebView.init();
			servicesWebView.setActivity(activity);
		} else if (servicesWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) servicesWebView.getParent()).removeView(servicesWebView);
		}
		return servicesWebView;
	}

	/** Uploads the image to the service host, scaled down first when it is over maxSize bytes. */
	public void scaleImageAndUpload(final String path, final int maxSize) {
		final ServicesWebView webView = servicesWebView;
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				if (file.length() > maxSize) {
					Bitmap bitmap = getImageFromPath(path);
					file = bitmap == null ? null : saveMyBitmap(resizeImage(bitmap, path), path);
				}
				if (file == null) {
					webView.onImageUploadFinish(0, "");
					return;
				}
				MVUploadHttpRequest request = new MVUploadHttpRequest(MobUserManager.getInstance().getServiceHost(),
						UPLOAD, "file", file, new UploadHttpEventListener() {
							@Override
							public void onUploadPercent(HttpRequest request, long readSize, long fileSize) {
								webView.onImageUploadPercent((int) (readSize * 100 / Math.max(1, fileSize)));
							}

							@Override
							public void requestDidStart(HttpRequest request) {
								webView.sendImageBegin();
							}

							@Override
							public void requestDidSuccess(HttpRequest request, String result) {
								JSONObject json;
								try {
									json = new JSONObject(result);
								} catch (Exception e) {
									json = new JSONObject();
								}
								webView.onImageUploadFinish(json.optInt("status"), json.optString("data"));
							}

							@Override
							public void requestDidFailed(HttpRequest request) {
								webView.onImageUploadFinish(0, "");
							}
						});
				request.initHeader(DeviceInfo.getInstance(null));
				request.asyncStart();
			}
		}.start();
	}

	/** The image, decoded at a size near MAX_SIDE; null when it can't be read. */
	public static Bitmap getImageFromPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap scaled so that its longer side is at most MAX_SIDE. */
	public static Bitmap resizeImage(Bitmap bitmap, String path) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) return bitmap;
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** Saves the bitmap as a JPEG in the cache folder, named after path; null on failure. */
	public static File saveMyBitmap(Bitmap bitmap, String path) {
		File file = getCacheFile(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	/** A file in the SDK's image cache folder, named after the source path. */
	public static File getCacheFile(String path) {
		File dir = new File(BralaRoSDK.getInstance().getContext().getCacheDir(), "vsgm_images");
		dir.mkdirs();
		return new File(dir, "upload_" + Math.abs(path.hashCode()) + ".jpg");
	}

	public static void clearCacheFile() {
		File dir = new File(BralaRoSDK.getInstance().getContext().getCacheDir(), "vsgm_images");
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			file.delete();
		}
	}
}
