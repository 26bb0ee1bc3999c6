/*
 * Shows a forum page in a WebView under a swipe-to-refresh layout, loading either a given URL or a
 * forum URL signed from the current user's data. After the first page finishes, every link opens a
 * new instance of this fragment through CommunityPageHelper. Images picked in the page are queued.
 * scaleImageAndUpload takes one path at a time on a background thread and shrinks files above the
 * page's size limit, and uploadImage starts an asynchronous request. The success and failure
 * callbacks clear isUploading and call scaleImageAndUpload again, so the queue drains one file at
 * a time. JavaScript objects let the page report earlier uploads, reload, go back and go home.
 */
package com.bralaro.sdks.game.community;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norretro.view.ImagePickerView;
import com.norretro.view.ServicesWebView;
import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.norretro.viewinterface.WebInterface;
import com.ixrodex.sdk.VsgmEncrypt;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.DeviceInfo;
import com.bralaro.sdks.game.common.ServicesHelper;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.fragments.MVBaseFragment;
import com.bralaro.sdks.upload.MVUploadHttpRequest;
import com.bralaro.sdks.upload.UploadHttpEventListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class CommunityTopicFragment extends BaseCommunityFragment implements UploadHttpEventListener {

	/**
	 * Stays false until a page finishes, and is reset on every refresh; while it is false, the
	 * home URL loads in place instead of opening a new fragment.
	 */
	private boolean homeLoadFinish = false;

	private ServicesWebView webView;
	private SwipeRefreshLayout refreshLayout;
	private TipsLayout tipsLayout;
	private View rootView;

	private static final int MAX_UPLOAD_IMAGE_COUNT = 4;
	/**
	 * Counts the picks still allowed out of four: it is lowered on each pick and raised again for
	 * each image that fails.
	 */
	private int maxSelectImageCount = MAX_UPLOAD_IMAGE_COUNT;
	/**
	 * A thread-safe queue, because paths are added on the UI thread and polled on worker threads.
	 */
	private Queue<String> waitingUploads = new LinkedBlockingQueue<String>();

	/**
	 * Keeps only one upload running at a time; it is cleared only when an upload ends or a file is
	 * skipped.
	 */
	private boolean isUploading = false;

	/**
	 * Maps each file's size to the bytes read so far, so files of equal size count as one entry.
	 */
	private Map<Long, Long> uploadMap = new HashMap<Long, Long>();
	/**
	 * Sums the distinct file sizes seen in uploadMap.
	 */
	private long allFileSize = 0;
	private long currentPercent;

	/**
	 * Set to the first URL intercepted before the first page finishes.
	 */
	private String homeUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view is recreated, the cached root is detached from its old parent and reused,
		// so the WebView keeps its page and does not reload.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(findLayoutId("vsgm_tony_community_topic"), container, false);
		webView = (ServicesWebView) rootView.findViewById(findId("web_view"));
		webView.init();
		webView.setMaxImagePickCount(maxSelectImageCount);
		webView.setActivity(getActivity());
		webView.addJavascriptInterface(new ImageUploadInterface(), "bralaRoImage");
		webView.addJavascriptInterface(new HomePageRefreshInterface(), "bralaRoForum");
		webView.addJavascriptInterface(new WebBackInterface(), "bralaRoBack");
		webView.addJavascriptInterface(new WebHomeInterface(), "bralaRoGo");
		// The tips layout shows the error state, and its refresh button reloads from the start.
		tipsLayout = TipsLayoutHelper.showTipsLayout(rootView.findViewById(findId("content_layout")));
		tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				homeLoadFinish = false;
				loadUrl();
			}
		});
		tipsLayout.hide();
		webView.setServicesViewListener(new ServicesWebView.ServicesViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onClose() {
				getActivity().finish();
			}
		});
		/** 当内置相册打开最多选择图片张数后的回调，如果已经选择过图片后就会传入选择图片集合之外的图片 */
		webView.setImagePickerListener(new ImagePickerView.ImagePickerViewListener() {

			@Override
			public void onPick(String... paths) {
				// Example: with 4 allowed and 3 picked, the picker is limited to 1 more.
				maxSelectImageCount -= paths.length;
				webView.setMaxImagePickCount(maxSelectImageCount);
				for (String path : paths) {
					waitingUploads.add(path);
				}
				// Returns at once if an upload is already running; the running upload's callback
				// picks up the new paths later.
				scaleImageAndUpload(webView.getMaxUploadSize());
			}

			@Override
			public void onCancel() {

			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// On the first load homeUrl is null, so the URL is recorded and loaded here; after
				// onPageFinished, any link becomes a new fragment pushed on MVCommunityFragment's
				// child stack.
				if (!homeLoadFinish && (homeUrl == null || homeUrl.equals(url))) {
					homeUrl = url;
					view.loadUrl(url);
				} else {
					MVBaseFragment nextFragment = CommunityTopicFragment.create(url);
					CommunityPageHelper.startCommunityFragment(nextFragment);
				}
				// Returning true stops the WebView from loading the URL itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				tipsLayout.hide();
				if (!refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(true);
				}
				// Each new page resets the limit to four, and the page may lower it through
				// alreadyUpload.
				maxSelectImageCount = MAX_UPLOAD_IMAGE_COUNT;
				webView.setMaxImagePickCount(maxSelectImageCount);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				homeLoadFinish = true;
				refreshLayout.setRefreshing(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				tipsLayout.show(TipsLayout.STATE_ERROR);
			}
		});
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(findId("refresh_view"));
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				homeLoadFinish = false;
				loadUrl();
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pull-to-refresh works only when the page is scrolled to the top, so scrolling up
				// inside the page is not taken as a refresh.
				if (webView.getScrollY() == 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
				// Returning false leaves the touch for the WebView to handle.
				return false;
			}
		});
		loadUrl();
		return rootView;
	}

	public static CommunityTopicFragment create() {
		return new CommunityTopicFragment();
	}

	public static CommunityTopicFragment create(int postId) {
		CommunityTopicFragment f = new CommunityTopicFragment();
		Bundle b = new Bundle();
		b.putInt("post_id", postId);
		f.setArguments(b);
		return f;
	}

	public static CommunityTopicFragment create(String url) {
		CommunityTopicFragment f = new CommunityTopicFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}

	public void refreshUrl() {
		homeLoadFinish = false;
		loadUrl();
	}

	/**
	 * A "url" argument is loaded directly; otherwise post_id, or 0 when there are no arguments,
	 * goes to the signed-URL builder.
	 */
	public void loadUrl() {
		int postId = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("url")) {
				String url = bundle.getString("url");
				webView.loadUrl(url);
				return;
			} else {
				postId = bundle.getInt("post_id");
			}
		}
		loadUrl(postId);
	}

	private void loadUrl(int postId) {
		// Nothing is loaded when there is no current user.
		MobUser user = MobUserManager.getInstance().getCurrentUser();
		if (user != null) {
			// Keys are sorted ascending, so values are signed in key order: client_id, os,
			// package, platform, redirect, role_id, role_name, server_id, server_name, token,
			// user_id.
			TreeMap<String, String> data = new TreeMap<String, String>(new Comparator<String>() {
				// 自定义比较器
				public int compare(String first, String second) {
					return first.compareTo(second); // 使用升序排列
				};
			});
			try {
				String url = Config.getForumHost() + "?user_id=" + user.getUserid() + "&role_id=" + user.getRoleId()
						+ "&role_name=" + URLEncoder.encode(user.getRoleName(), "UTF-8") + "&server_id="
						+ user.getServerId() + "&server_name="
						+ URLEncoder.encode(user.getServerName(), "UTF-8") + "&package="
						+ getActivity().getPackageName() + "&os=android&token=" + user.getToken();
				if (postId > 0) {
					// Example: postId 42 appends "&redirect=view/?id=42".
					url += "&redirect=view/?id=" + postId;
				}
				data.put("user_id", user.getUserid());
				data.put("role_id", user.getRoleId());
				data.put("role_name", user.getRoleName());
				data.put("server_id", user.getServerId());
				data.put("server_name", user.getServerName());
				data.put("package", getActivity().getPackageName());
				data.put("os", "android");
				data.put("token", user.getToken());
				if (postId > 0) {
					data.put("redirect", "view/?id=" + postId);
				}
				data.put("platform", "android");
				data.put("client_id", Config.clientId);
				Iterator<String> iterator = data.keySet().iterator();
				int size = data.size();
				String[] params = new String[size];
				int index = 0;
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Only the values, trimmed, go into the signature; the keys only fix their
					// order.
					String value = data.get(key).trim();
					params[index++] = value;
				}
				String flag = VsgmEncrypt.encrypt(getActivity(), params);
				// client_id and platform are appended after signing, though both were included in
				// the signed values.
				url = url + "&client_id=" + Config.clientId;
				url = url + "&platform=android";
				url = url + "&flag=" + flag;
				webView.loadUrl(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void scaleImageAndUpload(final int maxSize) {
		// Returns without work when a file is in flight or the queue is empty.
		if (isUploading || waitingUploads.size() == 0) {
			return;
		}
		isUploading = true;
		new Thread() {

			public void run() {
				String imagePath = waitingUploads.poll();
				if (imagePath == null) {
					Toast.makeText(getActivity(), "空1", Toast.LENGTH_SHORT).show();
				}
				File fileToUpload = new File(imagePath);
				// Only existing files larger than maxSize are resized; smaller files are uploaded
				// as they are.
				if (fileToUpload.exists() && fileToUpload.length() > maxSize) {
					webView.showProcessDialog();
					Bitmap bitmap = ServicesHelper.getImageFromPath(imagePath);
					// An undecodable image gives back its pick slot, and the worker moves on to
					// the next queued path.
					if (bitmap == null) {
						maxSelectImageCount++;
						webView.setMaxImagePickCount(maxSelectImageCount);
						webView.dismissProcessDialog();
						isUploading = false;
						scaleImageAndUpload(maxSize);
						return;
					}
					// After an OutOfMemoryError the code runs GC and retries once; if that also
					// fails, the original file is uploaded unscaled.
					try {
						fileToUpload = ServicesHelper.saveMyBitmap(ServicesHelper.resizeImage(bitmap, imagePath),
								imagePath);
					} catch (OutOfMemoryError e) {
						System.gc();
						try {
							fileToUpload = ServicesHelper.saveMyBitmap(ServicesHelper.resizeImage(bitmap, imagePath),
									imagePath);
						} catch (OutOfMemoryError e1) {
							System.gc();
						}
					}
					webView.dismissProcessDialog();
				}
				// Runs on this worker thread; the request itself is started asynchronously.
				uploadImage(fileToUpload, maxSize);
			}
		}.start();

	}

	private void uploadImage(File fileToUpload, final int maxSize) {
		// A missing file gives back its pick slot and moves on to the next path.
		if (fileToUpload == null || !fileToUpload.exists()) {
			maxSelectImageCount++;
			webView.setMaxImagePickCount(maxSelectImageCount);
			isUploading = false;
			scaleImageAndUpload(maxSize);
			return;
		}
		MVUploadHttpRequest imageUploadRequest = new MVUploadHttpRequest(Config.getForumApiHost(), "/user/upload",
				"file", fileToUpload, this);
		imageUploadRequest.initHeader(DeviceInfo.getInstance(getActivity()));
		imageUploadRequest.setTag(fileToUpload.getPath());
		imageUploadRequest.asyncStart();
		// Tells the page that an upload has begun.
		webView.sendImageBegin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class ImageUploadInterface implements WebInterface {
		@JavascriptInterface
		public void alreadyUpload(int count) {
			// Example: the page reports 1 image already uploaded, so 3 picks remain.
			maxSelectImageCount = MAX_UPLOAD_IMAGE_COUNT - count;
			webView.setMaxImagePickCount(maxSelectImageCount);
		}
	}

	public class HomePageRefreshInterface implements WebInterface {
		@JavascriptInterface
		public void refresh() {
			// JavaScript interface methods are called off the UI thread, so the reload is posted
			// to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadUrl();
				}
			});
		}
	}
	
	public class WebBackInterface implements WebInterface {
		@JavascriptInterface
		public void prev() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Pops one entry from MVCommunityFragment's child stack, returning to the
					// previous page.
					CommunityPageHelper.backFragment(MVCommunityFragment.class);
				}
			});
		}
	}
	
	public class WebHomeInterface implements WebInterface {
		@JavascriptInterface
		public void home() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clears MVCommunityFragment's child stack and selects its topic page.
					CommunityPageHelper.backHomeTopic(MVCommunityFragment.class);
				}
			});
		}
	}

	@Override
	public void onUploadPercent(HttpRequest request, long readSize, long fileSize) {
		if (!uploadMap.containsKey(fileSize)) {

			allFileSize += fileSize;
		}
		uploadMap.put(fileSize, readSize);
		int allFileCount = uploadMap.size() + waitingUploads.size();
		// Queued files are counted at the average size seen. Example: sizes 100 and 200 with 1
		// waiting give 300/2*3 = 450; reads of 100 and 50 give 150*100/450 = 33 percent.
		long allUploadFileSize = allFileSize / uploadMap.size() * allFileCount;
		long allReadSize = 0L;
		Iterator<Long> keys = uploadMap.keySet().iterator();
		while (keys.hasNext()) {
			Long key = keys.next();
			allReadSize += uploadMap.get(key);
		}
		int percent = (int) (allReadSize * 100 / allUploadFileSize);
		// Only changes in the percentage are sent to the page.
		if (currentPercent != percent && webView != null) {
			webView.onImageUploadPercent(percent);
		}
		currentPercent = percent;
	}

	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The page receives the server's status and data; a parse failure is ignored, and the
			// queue still continues.
			int status = json.optInt("status");
			String data = json.optString("data", "");
			if (webView != null) {
				webView.onImageUploadFinish(status, data);
			}
		} catch (Exception e) {
		}
		// Clearing the flag before the call lets the next queued path start.
		isUploading = false;
		scaleImageAndUpload(webView.getMaxUploadSize());

	}

	@Override
	public boolean onBackPressed() {
		// Steps back through the WebView's history before falling back to fragment handling.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void requestDidFailed(HttpRequest httpRequest) {
		if (webView != null) {
			// A failed upload is reported to the page as status 0 with empty data, and its pick
			// slot is given back.
			webView.onImageUploadFinish(0, "");
		}
		maxSelectImageCount++;
		webView.setMaxImagePickCount(maxSelectImageCount);
		isUploading = false;
		scaleImageAndUpload(webView.getMaxUploadSize());
	}

}
