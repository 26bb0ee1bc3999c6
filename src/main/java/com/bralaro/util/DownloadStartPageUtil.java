/*
 * Syncs splash pages with the server. It posts the client id, package and platform to /splash and
 * saves each returned page to the database. When a page's picture is not yet in the app's download
 * directory, it starts a download. initData removes each local record the server returns from the
 * list passed in, and every record left afterwards is saved with status 0. All state sits in
 * static fields, so a later call replaces the list, activity and directory that pending callbacks
 * use.
 */
package com.bralaro.util;

import android.app.Activity;
import android.text.TextUtils;

import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.SplashBo;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.sdks.game.BralaRoSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载启动页信息
 */
public class DownloadStartPageUtil {
	/**
	 * The caller's own list, not a copy, so the caller also sees the records that initData
	 * removes.
	 */
	private static List<Object> newSplashList = new ArrayList<Object>();
	private static Activity mActivity;
	private static String dir;

	public void downloadStartPage(Activity activity, List<Object> splashList) {
		newSplashList = splashList;
		mActivity = activity;
		// Pictures are stored here under the last path segment of their URL.
		dir = mActivity.getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/download/";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("client_id", Config.clientId);
		params.put("package", activity.getPackageName());
		params.put("platform", "android");
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(),"/splash", params);
		request.setFlagKey("signature");
		request.setHttpEventListener(new HttpRequest.HttpEventListener() {
			@Override
			public void requestDidStart(HttpRequest request) {

			}

			@Override
			public void requestDidSuccess(HttpRequest request, String result) {
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(result);
					JSONArray jsonArray = responseJson
							.getJSONArray("data");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							initData(jsonArray.getJSONObject(i));
						}
					}
					// 服务器不再返回的启动页置为失效
					if(newSplashList.size()>0){
						// Runs only after every returned entry has gone through initData, so only
						// records the server left out are still listed. A missing data array
						// throws before this point, and then nothing is marked.
						for (Object splashBo : newSplashList) {
							SplashBo bo = (SplashBo)splashBo;
							bo.setStatus(0);
							SqlliteUtil.saveObject(bo, BralaRoSDK.getInstance().getContext());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestDidFailed(HttpRequest request) {

			}
		});
		request.asyncStart();
	}

	public void initData(JSONObject parentJsonObject) {
		try {
			SplashBo splashBo = new SplashBo();
			// getLong and getInt throw on a missing key, and the catch below then skips this
			// entry. The entry is not saved and stays in newSplashList, so it gets status 0.
			long startedAt = parentJsonObject.getLong("started_at");
			long endedAt = parentJsonObject.getLong("ended_at");
			int id = parentJsonObject.getInt("id");
			int status = parentJsonObject.getInt("status");
			JSONObject childJsonObject = parentJsonObject.getJSONObject("data");
			String pictureUrl = childJsonObject.getString("picture_url");
			String title = childJsonObject.getString("title");
			splashBo.setStartedAt(startedAt);
			splashBo.setEndedAt(endedAt);
			// The local path is dir plus the text after the last "/". For example, ".../img/a.png"
			// gives dir + "a.png", and a URL with no "/" keeps the whole string.
			splashBo.setPictureUrl(dir
					+ pictureUrl.substring(pictureUrl.lastIndexOf("/") + 1,
							pictureUrl.length()));
			splashBo.setHttpPictureUrl(pictureUrl);
			splashBo.setTitle(title);
			splashBo.setId(id);
			splashBo.setStatus(status);
			// Downloads only when no file of that name exists yet, so an existing file with the
			// same name is not fetched again.
			if (!TextUtils.isEmpty(pictureUrl)
					&& !checkIsExist(dir
							+ pictureUrl.substring(pictureUrl.lastIndexOf("/") + 1,
									pictureUrl.length()))) {
				String fileName = pictureUrl.substring(pictureUrl.lastIndexOf("/") + 1,
						pictureUrl.length());
				// Runs on its own thread, so the record is saved below without waiting for the
				// picture.
				new Thread(new DownloadThread(pictureUrl, fileName, dir)).start();
			}
			SqlliteUtil.saveObject(splashBo, mActivity);
			if(newSplashList.size()>0){
				for (Object object : newSplashList) {
					SplashBo bo =(SplashBo)object;
					if(bo.getId()==id){
						// The break right after remove is needed, because the for-each loop would
						// throw ConcurrentModificationException on its next step.
						newSplashList.remove(bo);
						break;
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static boolean checkIsExist(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
}
