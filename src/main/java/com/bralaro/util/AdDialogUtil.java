/*
 * Decides which server-sent popups and scrolling notices the current user sees, and when. The
 * popup path posts to /splash/popup and filters the returned entries by status, account type, user
 * state, total paid, time window and a same-day skip list. It then shows one shared dialog, or for
 * an exit request reports that no popup was shown. The scroll path posts to /splash/roll, replaces
 * the stored PopupBo rows, mirrors matching rows into stored account messages and arms one-shot
 * Timers that re-arm themselves while their row stays stored; push message 20008 updates the same
 * store. The static user field feeds isVip, isRightPopupBo and initScrollAdData, so showAdDialog
 * or getScrollAdData must set it before those run.
 */
package com.bralaro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norretro.floatmenu.SDKMenuManager;
import com.norretro.sdkview.NewAccountView;
import com.ixrodex.open.VsgmOpenInterface;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.account.po.MobUser;
import com.bralaro.account.po.PopupBo;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.dialog.SdkGameAdDialog;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.common.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only openAction is an instance member; everything else is static and shares state across calls
 * and callbacks.
 */
@SuppressLint("NewApi")
public class AdDialogUtil implements VsgmOpenInterface {

	/**
	 * Built once and then reused: later calls only call show(), so the dialog keeps the popup list
	 * it was first built with.
	 */
	private static SdkGameAdDialog sdkGameAdDialog;

	public static SdkGameAdDialog getSdkGameAdDialog() {
		return sdkGameAdDialog;
	}

	public static void setSdkGameAdDialog(SdkGameAdDialog sdkGameAdDialog) {
		AdDialogUtil.sdkGameAdDialog = sdkGameAdDialog;
	}

	/**
	 * Holds the "income_ad" time stamp, the stored "user_id" and the skipped id set "ids".
	 * Reassigned on every showAdDialog and read later inside that call's response callback.
	 */
	private static SharedPreferences sp;

	/**
	 * popupType "2" is the exit flow: when no dialog is shown, whether because nothing matched,
	 * parsing threw or the request failed, it calls didExitSuccessWithoutPopup. userType must
	 * equal an entry's open_user_state. No request is sent when the current user is null.
	 */
	public static void showAdDialog(final Activity activity,
			final String popupType, final int userType) {
		sp = BralaRoSDK.getInstance().getActivity()
				.getSharedPreferences("income_ad", Context.MODE_PRIVATE);
		// A missing stamp defaults to 0, which formats as a 1970 day, so it never equals today and
		// the skip list stays off.
		long time = sp.getLong("income_ad", 0);
		String oldUserId = sp.getString("user_id", null);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(PushMessageManager.INSTANCE.getServerTime());
		String noticeDay = sdf.format(new Date(time));
		user = MobUserManager.getInstance().getCurrentUser();
		// The skip list applies only when the stamp is today's server date and the stored user id
		// is empty or equal to the current one. For example, stored "u1" with a stamp from today
		// gives true for user "u1" and false for user "u2".
		if ((TextUtils.isEmpty(oldUserId) || (!TextUtils.isEmpty(oldUserId) && oldUserId
				.equals(user.getUserid())))
				&& today.equals(noticeDay)) {
			isNoNotice = true;
		} else {
			isNoNotice = false;
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (user != null) {
			params.put("account", user.getUserid());
			params.put("client_id", Config.clientId);
			params.put("package", activity.getPackageName());
			params.put("platform", "android");
			params.put("releasePlatform", AppUtil.getReleasePlatform());
			params.put("server", user.getServerId());
			params.put("popupType", popupType);
			SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
					Config.getPayNewHost(), "/splash/popup", params);
			httpRequest.setFlagKey("signature");
			httpRequest.setHttpEventListener(new HttpRequest.HttpEventListener() {
				@Override
				public void requestDidSuccess(HttpRequest httpRequest,
						String response) {
					try {
						JSONObject responseJson = new JSONObject(response);
						// 获得大json里面的内容
						JSONArray popups = responseJson
								.getJSONArray("data");
						// The total paid is stored as a string under "paidUsd" with a default of
						// "0". A non-numeric value throws here, and the catch below then runs the
						// exit path.
						double topupSum = Double
								.parseDouble(activity.getSharedPreferences(
										"paidUsd", Context.MODE_PRIVATE)
										.getString("paidUsd", "0"));

						// 新建一个json对象的数组
						JSONArray jsonArray=new JSONArray();
						// Each entry carries id, status, started_at and ended_at on the outer
						// object and the targeting fields in its inner "data" object.
						for (int i = 0; i < popups.length(); i++) {
							// 获得：：data:data json对象
							JSONObject popup = popups
									.getJSONObject(i);
							JSONObject popupData = popup
									.getJSONObject("data");
							String id = popup.getString("id");
							boolean isNotSkipped = true;
							// The entry is dropped when its id appears in the stored "ids" set.
							// The set is read only when isNoNotice was computed as true.
							if (isNoNotice) {
								Set<String> sets = sp.getStringSet("ids", null);
								if (sets != null) {
									Iterator<String> it = sets.iterator();
									while (it.hasNext()) {
										String skippedId = it.next();
										if (skippedId.equals(id)) {
											isNotSkipped = false;
										}
									}
								}
							}
							if (isNotSkipped) {
								double rechargeMin = popupData
										.getDouble("recharge_min");
								double rechargeMax = popupData
										.getDouble("recharge_max");
								// 这个是当前的状态
								int status = popup.getInt("status");
								long startTime = popup
										.getLong("started_at");
								long endTime = popup
										.getLong("ended_at");

								// 应该展示的类型
								int accountType = popupData
										.getInt("account_type");
								int openUserState = popupData
										.getInt("open_user_state");
								String openType = popupData
										.getString("open_type");

								// 比较时的当前时间
								long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
								if (user == null) {
									user = MobUserManager.getInstance()
											.getCurrentUser();
								}
								// A popup shows only if its openUserState equals the caller's
								// userType. Open types "10" and "11" are dropped when their menu
								// visibility flag is non-zero.
								boolean isShow = openUserState == userType;
								if (ConfigUtil.getViewVisible("menu_payment") != 0
										&& openType.equals(VsgmOpenManager.ACTION_PAYMENT)) {
									isShow = false;
								}
								if (ConfigUtil.getViewVisible("menu_topic") != 0
										&& openType.equals(VsgmOpenManager.ACTION_TOPIC)) {
									isShow = false;
								}
								// status比较
								// open_user_state比较
								// recharge比较
								// time比较
								// user-account_type比较
								if (status == 1 && isVip(accountType)
										&& isShow) {
									if ((int) rechargeMax == 0
											&& (int) rechargeMin == 0) {
										// A time of 0 means no limit on that side, and set bounds
										// are inclusive. For example, with start 1000 and end
										// 2000, a current time of 2000 is accepted and 2001 is
										// rejected; with both set to 0 the entry always passes.
										if (startTime == 0 && endTime != 0) {
											if (currentTime <= endTime) {
												jsonArray.put(popup);
											}
										} else if (startTime != 0
												&& endTime == 0) {
											if (currentTime >= startTime) {
												jsonArray.put(popup);
											}
										} else if (startTime == 0
												&& endTime == 0) {
											jsonArray.put(popup);
										} else {
											if (currentTime >= startTime
													&& currentTime <= endTime) {
												jsonArray.put(popup);
											}
										}
									} else {
										if (rechargeMin <= topupSum
												&& topupSum <= rechargeMax) {
											// The same window rule as above, reached only after
											// the total paid falls inside the recharge range.
											if (startTime == 0 && endTime != 0) {
												if (currentTime <= endTime) {
													jsonArray.put(popup);
												}
											} else if (startTime != 0
													&& endTime == 0) {
												if (currentTime >= startTime) {
													jsonArray.put(popup);
												}
											} else if (startTime == 0
													&& endTime == 0) {
												jsonArray.put(popup);
											} else {
												if (currentTime >= startTime
														&& currentTime <= endTime) {
													jsonArray.put(popup);
												}
											}
										}
									}
								}
							}
						}
						// Entries keep the server's order, and the dialog is given the whole
						// filtered array.
						if (jsonArray.length() > 0) {
							if (sdkGameAdDialog == null) {
								sdkGameAdDialog = new SdkGameAdDialog(activity,
										jsonArray);
							}
							sdkGameAdDialog.show();
						} else {
							if (popupType.equals("2")) {
								BralaRoSDK.getInstance()
										.didExitSuccessWithoutPopup();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exit whose popups cannot be read still completes.
						if (popupType.equals("2")) {
							BralaRoSDK.getInstance().didExitSuccessWithoutPopup();
						}
					}
				}

				@Override
				public void requestDidStart(HttpRequest httpRequest) {

				}

				@Override
				public void requestDidFailed(HttpRequest httpRequest) {
					if (popupType.equals("2")) {
						BralaRoSDK.getInstance().didExitSuccessWithoutPopup();
					}
				}
			});
			httpRequest.asyncStart();
		}
	}

	/**
	 * The user shared by isVip, isRightPopupBo and initScrollAdData. It is set by showAdDialog and
	 * getScrollAdData, and filled from MobUserManager in timer tasks when still null.
	 */
	static MobUser user;

	/**
	 * Handles push type 20008. An active entry whose account type matches is stored and, if it
	 * passes isRightPopupBo, scheduled. Any other push deletes the id from both the PopupBo and
	 * AccountMessageBo tables, which stops its timer chain after any already armed showing. Every
	 * handled push ends by refreshing the account message view.
	 */
	private static void setAdScrollListener() {
		PushMessageManager.INSTANCE.setMessageListener(
				20008, new PushMessageManager.PushMessageListener() {
					@Override
					public void onMessagePush(JSONObject msg) {
						try {
							int status = msg.getInt("status");
							JSONObject jsonObject = msg
									.getJSONObject("data");
							int accountType = jsonObject
									.getInt("account_type");

							if (isVip(accountType) && status == 1) {
								PopupBo popupBo = getPopupBo(jsonObject,
										msg);
								SqlliteUtil.saveObject(popupBo,
										BralaRoSDK.getInstance().getContext());

								SqlliteUtil.query(BralaRoSDK.getInstance()
										.getContext(), "1",
										MobUserManager.getInstance()
												.getCurrentUserId());
								// isTime false skips the time window here, so a pushed entry that
								// starts in the future is still scheduled; startScrollAd adds the
								// wait before its start.
								PopupBo rightPopupBo = isRightPopupBo(popupBo,
										false);
								if (rightPopupBo == null) {
									SqlliteUtil.deleteById(BralaRoSDK.getInstance()
											.getContext(),
											AccountMessageBo.class, popupBo.getId());
								} else {
									startScrollAd(popupBo,
											SqlliteUtil.query(
													BralaRoSDK.getInstance()
															.getContext(),
													"1",
													MobUserManager
															.getInstance()
															.getCurrentUserId()));
								}
							} else {
								SqlliteUtil.deleteById(
										BralaRoSDK.getInstance().getContext(),
										PopupBo.class,
										msg.getInt("id"));
								SqlliteUtil.deleteById(
										BralaRoSDK.getInstance().getContext(),
										AccountMessageBo.class,
										msg.getInt("id"));
							}
							
							NewAccountView.getInstance(BralaRoSDK.getInstance().getActivity()).getAccountMessage();

						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

					}
				});
	}

	/**
	 * Cancels every timer listed under the id and removes the key. A null map, an absent id or an
	 * empty list leaves everything unchanged.
	 */
	private static void cancelTimer(Map<String, List<Timer>> map, String id) {
		if (map != null) {
			List<Timer> timerList = map.get(id);
			if (timerList != null && timerList.size() > 0) {
				for (Timer timer : timerList) {
					timer.cancel();
				}
				map.remove(id);
			}
		}
	}

	/**
	 * Computed at the start of showAdDialog and read asynchronously in that call's response
	 * callback.
	 */
	private static boolean isNoNotice = false;

	/**
	 * Timer lists keyed by id, which cancelTimer cancels and removes.
	 */
	private static Map<String, List<Timer>> map = new HashMap<String, List<Timer>>();

	/**
	 * Registers the push listener and stores the user before the request is sent. A request
	 * failure changes nothing. On success, every stored PopupBo row is cleared before the new ones
	 * are written, so rows absent from the response stop re-arming their timers.
	 */
	public static void getScrollAdData(final MobUser user,
			final Activity activity) {
		setAdScrollListener();
		AdDialogUtil.user = user;
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (user != null) {
			params.put("client_id", Config.clientId);
			params.put("package", activity.getPackageName());
			params.put("platform", "android");
			params.put("releasePlatform", AppUtil.getReleasePlatform());
			params.put("server", user.getServerId());
			SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
					Config.getPayNewHost(), "/splash/roll", params);
			httpRequest.setFlagKey("signature");
			httpRequest.setHttpEventListener(new HttpRequest.HttpEventListener() {
				@Override
				public void requestDidSuccess(HttpRequest httpRequest,
						String response) {
					try {
						JSONObject responseJson = new JSONObject(response);
						SqlliteUtil.clean(BralaRoSDK.getInstance()
								.getContext(), PopupBo.class);
						intoDataBase(responseJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void requestDidStart(HttpRequest httpRequest) {

				}

				@Override
				public void requestDidFailed(HttpRequest httpRequest) {

				}
			});
			httpRequest.asyncStart();
		}
	}

	/**
	 * Records the local wall-clock time in seconds under "onlineTime" and schedules each matching
	 * entry. It then sets the menu note count to the number of rows the "0" query returns. If
	 * initData returns null, the size call throws and the outer catch swallows it.
	 */
	private static void intoDataBase(JSONObject responseJson) {
		try {
			List<PopupBo> listPopup = initData(responseJson);
			if (listPopup.size() > 0) {
				try {
					SharedPreferences sp = BralaRoSDK.getInstance()
							.getContext()
							.getSharedPreferences("onlineTime",
									Context.MODE_PRIVATE);
					sp.edit()
							.putLong("onlineTime",
									System.currentTimeMillis() / 1000).commit();
					List<AccountMessageBo> list = SqlliteUtil.query(
							BralaRoSDK.getInstance().getContext(), "", 
									MobUserManager.getInstance().getCurrentUserId());
					for (PopupBo popupBo : listPopup) {
						startScrollAd(popupBo, list);
					}
					SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity()).setAccountNoteNum(
							SqlliteUtil.query(BralaRoSDK.getInstance().getContext(), "0", 
									MobUserManager.getInstance().getCurrentUserId()).size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves an updated account message when one exists, saves the entry, then waits until the next
	 * whole multiple of frequency after started_at. A frequency of 0 throws in the modulo below,
	 * which is caught here, so nothing is scheduled.
	 */
	public static void startScrollAd(final PopupBo popupBo,
			List<AccountMessageBo> list) {
		try {
			AccountMessageBo accountMessageBo = updateAccountMessageBo(popupBo, list);
			if (accountMessageBo != null) {
				SqlliteUtil.saveObject(accountMessageBo, BralaRoSDK.getInstance().getContext());
			}
			SqlliteUtil.saveObject(popupBo, BralaRoSDK.getInstance()
					.getContext());
			long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
			LogUtil.print("log", "间隔:::" + popupBo.getFrequency());
			LogUtil.print("log", "内容:::" + popupBo.getContent());
			// 距离下一次展示的秒数
			int diff = 0;
			// With started_at 1000, frequency 300 and now 1700: 700 % 300 = 100, so diff = 200 and
			// the showing lands at 1900. At now 1600 diff is a full 300. Before the start, with
			// now 1500 and start 2000, diff = 800, which is one frequency after the start. The
			// result is always greater than 0, so a 0 reaches setScrollTimer only from a re-arm.
			if (currentTime- popupBo.getStarted_at() > 0) {
				diff = (int) (popupBo.getFrequency() - (currentTime - popupBo.getStarted_at()) % popupBo.getFrequency());
			}else{
				diff = (int) (popupBo.getStarted_at() - currentTime + popupBo.getFrequency());
			}
			setScrollTimer(popupBo, diff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every armed scroll timer is appended here. clearTimerList drops the references but does not
	 * cancel the timers.
	 */
	public static List<Timer> timerList = new ArrayList<Timer>();

	public  static List<Timer> getTimerList() {
		return timerList;
	}

	public static void clearTimerList() {
		if (timerList != null && timerList.size() > 0) {
			timerList.clear();
		}
	}
	/**
	 * num counts whole frequencies elapsed since started_at, and showings continue while num is at
	 * most times + 1. With start 1000, frequency 300 and times 3, the time 2300 gives num 4 and is
	 * scheduled, while 2600 gives num 5 and stops. Before the start, num is 0 or negative and
	 * always passes. Nothing happens without a current user.
	 */
	public static void setScrollTimer(final PopupBo popupBo, int diff){
		MobUser currentUser = MobUserManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
			int num = (int) ((currentTime - popupBo.getStarted_at()) / popupBo.getFrequency());
			if (num <= popupBo.getTimes() + 1) {
				LogUtil.print("log", "间隔:::" + popupBo.getFrequency());
				LogUtil.print("log", "内容:::" + popupBo.getContent());
				// A showing is scheduled only if a full frequency from now still falls on or
				// before ended_at, even when the actual delay is shorter; ended_at 0 has no end.
				if (popupBo.getEnded_at() == 0 || currentTime + popupBo.getFrequency() <= popupBo.getEnded_at()) {
					Timer timer;
					// A 0 delay comes from a fired timer re-arming itself, so the next showing is
					// one full frequency away.
					if (diff == 0) {
						timer = showScrollAd(popupBo, popupBo.getFrequency());
					}else{
						timer = showScrollAd(popupBo, diff);	
					}
					timerList.add(timer);	
				}
			}
		}
	}

	/**
	 * Fires once after diff seconds on the Timer's own thread, then moves to the UI thread to
	 * re-arm and show the view.
	 */
	public static Timer showScrollAd(final PopupBo popupBo, int diff) {
		LogUtil.print("log", diff * 1000 + "");
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (user == null) {
					user = MobUserManager.getInstance().getCurrentUser();
				}
				BralaRoSDK.getInstance().getActivity()
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
								LogUtil.print("log", "滚动公告出现时的服务器时间：" + currentTime);
								MobUser currentUser = MobUserManager.getInstance().getCurrentUser();
								if (currentUser != null) {
									// The ad is rescheduled only while this id is stored. The
									// scroll view below is shown either way.
									if(!SqlliteUtil.isNotStored(PopupBo.class, BralaRoSDK.getInstance().getContext(), 
											popupBo.getId())){
										setScrollTimer(popupBo, 0);
									}
									SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity())
									.showScrollAdView(popupBo.getId());
								}
							}
						});
				// The UI runnable is already queued, so cancelling here only ends this Timer's
				// thread and does not stop the showing.
				timer.cancel();
			}
		}, diff * 1000);
		return timer;
	}

	/**
	 * Looks for a stored message with the entry's id. If the entry's status is 0, that message is
	 * deleted and null is returned. Otherwise a replacement marked read "1" and type "2" is built.
	 * When no stored id matches, the result is null, so a new entry gets no message from this
	 * method.
	 */
	public static AccountMessageBo updateAccountMessageBo(PopupBo popupBo,
			List<AccountMessageBo> list) throws Exception {
		AccountMessageBo accountMessageBo = null;
		if (user == null) {
			MobUserManager.getInstance().getCurrentUser();
		}
		if (list.size() > 0) {
			for (AccountMessageBo stored : list) {
				System.out.println(stored.getId() + "");
				System.out.println(stored.getTitle());
				if (stored.getId() == popupBo.getId()) {
					if (popupBo.getStatus() == 0) {
						SqlliteUtil.deleteById(BralaRoSDK.getInstance().getContext(), 
								AccountMessageBo.class, popupBo.getId());
						break;
					}
					accountMessageBo = new AccountMessageBo();
					accountMessageBo.setContent(popupBo.getContent());
					accountMessageBo.setCreatedAtStr(DateUtil
							.getStartedAtStr(popupBo.getCreate_at()));
					accountMessageBo.setId(popupBo.getId());
					accountMessageBo.setRead("1");
					accountMessageBo.setTitle(popupBo.getTitle());
					accountMessageBo.setType("2");
					accountMessageBo.setTime(popupBo.getCreate_at());
					accountMessageBo.setMessageType(2);
					accountMessageBo.setOpenType(popupBo.getOpenType());
					accountMessageBo.setOpenUrl(popupBo.getUrl());
					accountMessageBo.setEndTime(popupBo.getEnded_at());
					accountMessageBo
							.setUserId(MobUserManager.getInstance()
									.getCurrentUserId());
					break;
				}
			}
		}
		return accountMessageBo;
	}

	/**
	 * Always builds a message from the entry. read is "1" when any listed id matches, because the
	 * loop breaks on the match; it is "0" when none match or the list is empty.
	 */
	public static AccountMessageBo getAccountMessageBo(PopupBo popupBo,
			List<AccountMessageBo> list) throws Exception {

		if (user == null) {
			MobUserManager.getInstance().getCurrentUser();
		}

		AccountMessageBo accountMessageBo = new AccountMessageBo();
		accountMessageBo.setContent(popupBo.getContent());
		accountMessageBo.setCreatedAtStr(DateUtil.getStartedAtStr(popupBo
				.getCreate_at()));
		accountMessageBo.setId(popupBo.getId());
		if (list.size() > 0) {
			for (AccountMessageBo stored : list) {
				if (stored.getId() == accountMessageBo.getId()) {
					accountMessageBo.setRead("1");
					break;
				} else {
					accountMessageBo.setRead("0");
				}
			}
		} else {
			accountMessageBo.setRead("0");
		}
		accountMessageBo.setTitle(popupBo.getTitle());
		accountMessageBo.setType("2");
		accountMessageBo.setTime(popupBo.getCreate_at());
		accountMessageBo.setMessageType(2);
		accountMessageBo.setOpenType(popupBo.getOpenType());
		accountMessageBo.setOpenUrl(popupBo.getUrl());
		accountMessageBo.setEndTime(popupBo.getEnded_at());
		accountMessageBo.setUserId(MobUserManager.getInstance()
				.getCurrentUserId());

		return accountMessageBo;
	}

	/**
	 * data is the inner "data" object and item the outer item. Hidden open types are
	 * forced to status 0 here so later checks reject them.
	 */
	private static PopupBo getPopupBo(final JSONObject data,
			final JSONObject item) throws Exception {
		PopupBo popupBo = new PopupBo();
		// create_time, ended_at, id, started_at and status come from the outer item, and the rest
		// from the inner data object. A missing key throws JSONException to the caller.
		popupBo.setCreate_at(item.getLong("create_time"));
		popupBo.setContent(data.getString("content"));
		popupBo.setEnded_at(item.getLong("ended_at"));
		popupBo.setId(item.getInt("id"));
		// The recharge bounds are kept as strings here and parsed to double in isRightPopupBo.
		popupBo.setRechargeMax(data.getString("recharge_max"));
		popupBo.setRechargeMin(data.getString("recharge_min"));
		popupBo.setStarted_at(item.getLong("started_at"));
		popupBo.setStatus(item.getInt("status"));
		popupBo.setTitle(data.getString("title"));
		popupBo.setOpenType(data.getString("open_type"));
		popupBo.setUrl(data.getString("open_param"));
		popupBo.setAccountType(data.getInt("account_type"));
		popupBo.setFrequency(data.getInt("frequency"));
		popupBo.setOnlineTime(data.getInt("online_time"));
		popupBo.setMaxLevel(data.getInt("grade_max"));
		popupBo.setMinLevel(data.getInt("grade_min"));
		// "number" becomes times, which setScrollTimer compares against the count of elapsed
		// frequencies.
		popupBo.setTimes(data.getInt("number"));
		if (ConfigUtil.getViewVisible("menu_payment") != 0
				&& popupBo.getOpenType().equals(VsgmOpenManager.ACTION_PAYMENT)) {
			popupBo.setStatus(0);
		}
		if (ConfigUtil.getViewVisible("menu_topic") != 0
				&& popupBo.getOpenType().equals(VsgmOpenManager.ACTION_TOPIC)) {
			popupBo.setStatus(0);
		}
		return popupBo;
	}

	public static List<PopupBo> initData(JSONObject jsonObject) {
		try {
			List<PopupBo> list = new ArrayList<PopupBo>();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray
							.getJSONObject(i);
					JSONObject data = item.getJSONObject("data");
					int accountType = data.getInt("account_type");
					// Entries whose accountType does not match the current user are left out. An
					// empty "data" array gives an empty list, a parse error gives null.
					if (isVip(accountType)) {
						// getPopupBo either returns an object or throws. A throw ends the loop and
						// makes the whole result null through the catch below.
						PopupBo popupBo = getPopupBo(data, item);
						if (popupBo != null) {
							list.add(popupBo);
						}
					}
				}
				return list;
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts showAdDialog to the SDK handler with popupType "1" and userType 3. It returns true
	 * only when a current user exists, and it does not read action, param, obj or statisticsId.
	 */
	@Override
	public boolean openAction(Context ctx, String action, String param,
			Object obj, int statisticsId) {

		boolean ret = false;
		if (MobUserManager.getInstance() != null && MobUserManager.getInstance().getCurrentUser() != null) {
			BralaRoSDK.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						showAdDialog(BralaRoSDK.getInstance().getActivity(), "1", 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ret = true;
		}
		return ret;
	}

	/**
	 * 上传已读拨
	 * 
	 * @param user
	 * @param ctx
	 */
	public static void uploadRead(MobUser user, Context ctx) {
		// Sends the rows from the "1" query as a JSON list of {type, id} objects in "_d" to
		// /message/markRead, and ignores the response. An empty query or a null user sends
		// nothing.
		List<AccountMessageBo> list = SqlliteUtil.query(ctx, "1",
				MobUserManager.getInstance().getCurrentUserId());

		if (list.size() > 0) {

			JSONArray jsonArray = new JSONArray();
			for (AccountMessageBo accountMessageBo : list) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", accountMessageBo.getType());
					jsonObject.put("id", accountMessageBo.getId());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			String markRead = jsonArray.toString();

			if (user != null && !TextUtils.isEmpty(markRead)) {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("account", user.getUserid());
				params.put("_d", markRead);
				params.put("client_id", Config.clientId);
				params.put("platform", "android");
				params.put("releasePlatform",
						AppUtil.getReleasePlatform());
				SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
						Config.getPayNewHost(), "/message/markRead", params);
				httpRequest.setFlagKey("signature");
				httpRequest.setHttpEventListener(new HttpRequest.HttpEventListener() {
					@Override
					public void requestDidSuccess(HttpRequest httpRequest,
							String response) {
					}

					@Override
					public void requestDidStart(HttpRequest httpRequest) {

					}

					@Override
					public void requestDidFailed(HttpRequest httpRequest) {

					}
				});
				httpRequest.asyncStart();
			}
		}
	}

	/**
	 * Returns the stored entries with this id that pass the timed isRightPopupBo check and whose
	 * level range includes the static user's level. The result is an empty list when nothing is
	 * stored or nothing matches.
	 */
	public static List<PopupBo> initScrollAdData(Context mContext, int id) {
		List<PopupBo> rightPopups = getRightPopupBoList();
		List<PopupBo> list = new ArrayList<PopupBo>();
		if (rightPopups != null && rightPopups.size() > 0) {
			for (PopupBo popupBo : rightPopups) {
				if (id == popupBo.getId()
						&& popupBo.getMinLevel() <= user.getLevel()
						&& popupBo.getMaxLevel() >= user.getLevel()) {
					list.add(popupBo);
				}
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * Reads all stored PopupBo rows ordered by create_at and keeps those that pass the timed
	 * check. It returns null when the table is empty and a list, possibly empty, otherwise.
	 */
	public static List<PopupBo> getRightPopupBoList(){
		List<Object> storedPopups = SqlliteUtil.queryAll(
				BralaRoSDK.getInstance().getContext(), PopupBo.class, "create_at");
		if (storedPopups.size() > 0) {
			List<PopupBo> list = new ArrayList<PopupBo>();
			for (Object object : storedPopups) {
				PopupBo popupBo = isRightPopupBo((PopupBo)object, true);
				if (popupBo != null) {
					list.add(popupBo);
				}
			}
			return list;
		}else{
			return null;
		}
	}

	/**
	 * Accepts an entry only when its status is 1 and the user's level lies inclusively between
	 * minLevel and maxLevel. It also needs the spending rule to pass and, when isTime is true, the
	 * same time window used on the popup path. Non-numeric recharge strings throw
	 * NumberFormatException to the caller.
	 */
	public static PopupBo isRightPopupBo(PopupBo popupBo, boolean isTime){
		long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
		int currentLevel = user.getLevel();
		double topupSum = Double.parseDouble(BralaRoSDK.getInstance()
				.getActivity()
				.getSharedPreferences("paidUsd", Context.MODE_PRIVATE)
				.getString("paidUsd", "0"));
		long startTime = popupBo.getStarted_at();
		long endTime = popupBo.getEnded_at();
		// Recharge bounds may be decimal, as on the popup path.
		double rechargeMin = Double.parseDouble(popupBo.getRechargeMin());
		double rechargeMax = Double.parseDouble(popupBo.getRechargeMax());
		int minLevel = popupBo.getMinLevel();
		int maxLevel = popupBo.getMaxLevel();
		boolean isRightPopup = false;
		if(popupBo.getStatus() == 1){
			// As on the popup path, both bounds casting to 0, for example "0.4" and "0.9", turns
			// the spending check off entirely.
			if ((int) rechargeMax == 0 && (int) rechargeMin == 0) {
				if (minLevel <= currentLevel && currentLevel <= maxLevel) {
					if (isTime) {
						if (startTime == 0 && endTime != 0) {
							if (currentTime <= endTime) {
								isRightPopup = true;
							}
						} else if (startTime != 0 && endTime == 0) {
							if (currentTime >= startTime) {
								isRightPopup = true;
							}
						} else if (startTime == 0 && endTime == 0) {
							isRightPopup = true;
						} else {
							if (currentTime >= startTime && currentTime <= endTime) {
								isRightPopup = true;
							}
						}
					} else {
						isRightPopup = true;
					}
				}
			} else if (rechargeMin <= topupSum && topupSum <= rechargeMax) {
				if (minLevel <= currentLevel && currentLevel <= maxLevel) {
					if (isTime) {
						if (startTime == 0 && endTime != 0) {
							if (currentTime <= endTime) {
								isRightPopup = true;
							}
						} else if (startTime != 0 && endTime == 0) {
							if (currentTime >= startTime) {
								isRightPopup = true;
							}
						} else if (startTime == 0 && endTime == 0) {
							isRightPopup = true;
						} else {
							if (currentTime >= startTime && currentTime <= endTime) {
								isRightPopup = true;
							}
						}
					} else {
						isRightPopup = true;
					}
				}
			}
		}
		if (isRightPopup) {
			return popupBo;
		}else{
			return null;
		}
	}

	/**
	 * Account type 0 matches every user. A user whose type is "0" matches only type 2, and any
	 * other user type matches only type 1. For example, account type 1 with user type "0" gives
	 * false.
	 */
	public static boolean isVip(int accountType) {
		boolean isMatch = true;
		if (accountType == 0) {
			isMatch = true;
		} else {
			if (user.getType().equals("0")) {
				if (accountType == 2) {
					isMatch = true;
				} else {
					isMatch = false;
				}
			}else{
				if (accountType == 1) {
					isMatch = true;
				}else{
					isMatch = false;
				}
			}
		}
		return isMatch;
	}

}
