/*
 * Inflates a float layer over the game Activity that holds the menu button, the menu list and two
 * badges, and later hosts the scroll ad, the level message bubble and the local message icon. A
 * tap on the button opens or closes the list. A tap on an entry closes the list and then goes
 * through VsgmOpenManager or opens MVMainActivity. Every float view is placed with AbsoluteLayout
 * coordinates, so the placing methods read and write AbsoluteLayout.LayoutParams. Pushed messages
 * wait in a queue and come out oldest first each time the icon is tapped.
 */
package com.norretro.floatmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralaro.account.po.PopupBo;
import com.bralaro.dialog.SdkNewAccountDialog;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.sdks.game.common.WinType;
import com.bralaro.sdks.processengine.ProcessCleanModel;
import com.bralaro.sdks.processengine.middileware.ProcessScanSetting;
import com.bralaro.sdks.processengine.utils.ProcessCleanerTool;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.AppUtil;
import com.bralaro.util.ResourceUtil;
import com.ixrodex.open.VsgmOpenManager;
import com.norretro.pay.SdkPayOpenHelper;
import com.norretro.sdkview.ShowScrollAdView;
import com.norretro.viewinterface.BaseOnClickListener;

import java.util.LinkedList;
import java.util.List;

/**
 * The float menu over the game: a button that opens the menu (account, payment, community,
 * customer service, clean), its badges, and the scroll ad, level message bubble and local
 * message icon that float beside it.
 */
public class SDKMenuManager {
	/**
	 * getInstance replaces this whenever it is asked for a different Activity.
	 */
	private static SDKMenuManager instance;

	private final Activity activity;
	/**
	 * Root of the inflated layout, laid over the Activity's content; every float view is a child
	 * of it, so they all share its coordinates.
	 */
	private final AbsoluteLayout floatLayer;
	private final View menuButton;
	private final View menuView;
	private final TextView accountNum;
	private final TextView serviceNum;
	private ShowScrollAdView scrollAdView;
	private FloatLevelMsgView levelMsgView;
	private FloatLocalMsgView localMsgView;
	/**
	 * Pushed messages waiting behind the local icon; handleLocalMsg takes them oldest first.
	 */
	private final LinkedList<LevelMsg> localMsgs = new LinkedList<LevelMsg>();
	/**
	 * Kept in a field so the cleaner stays referenced while it runs; each startClean replaces it.
	 */
	private ProcessCleanerTool cleanerTool;

	/**
	 * The menu over the game's Activity (the one the SDK was started with, whatever Activity the
	 * caller gives), made anew when the game starts the SDK on another Activity;
	 * getInstance(null) gives the one made before, or null.
	 */
	public static synchronized SDKMenuManager getInstance(Activity activity) {
		Activity game = BralaRoSDK.getInstance().getActivity();
		if (activity != null && game != null) activity = game;
		// Only a non-null Activity can make a manager, so a caller that chains a method on
		// getInstance(null) needs the menu to exist first.
		if (activity != null && (instance == null || instance.activity != activity)) {
			instance = new SDKMenuManager(activity);
		}
		return instance;
	}

	private SDKMenuManager(Activity activity) {
		this.activity = activity;
		// The cast needs the layout's root to be an AbsoluteLayout. Inflating with no parent and
		// then calling addContentView lays the layer over the game's content, filling the window.
		floatLayer = (AbsoluteLayout) activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId("vsgm_tony_float_menu"), null);
		activity.addContentView(floatLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		menuButton = floatLayer.findViewById(ResourceUtil.getId("float_menu_button"));
		menuView = floatLayer.findViewById(ResourceUtil.getId("float_menu_list"));
		accountNum = (TextView) floatLayer.findViewById(ResourceUtil.getId("float_menu_account_num"));
		serviceNum = (TextView) floatLayer.findViewById(ResourceUtil.getId("float_menu_service_num"));
		// One listener serves the button and all five entries and tells them apart by view id.
		menuButton.setOnClickListener(clickListener);
		for (String name : new String[] { "float_menu_account", "float_menu_payment", "float_menu_community",
				"float_menu_service", "float_menu_clean" }) {
			// Each of these names must exist in the layout: ResourceUtil gives 0 for a missing
			// name, findViewById then gives null, and this line throws.
			floatLayer.findViewById(ResourceUtil.getId(name)).setOnClickListener(clickListener);
		}
	}

	private final BaseOnClickListener clickListener = new BaseOnClickListener() {
		@Override
		public void onBaseClick(View v) {
			int id = v.getId();
			// The button only opens or closes the list and returns, so the list stays open until
			// an entry is chosen.
			if (id == ResourceUtil.getId("float_menu_button")) {
				if (menuView.getVisibility() == View.VISIBLE) {
					hideMenuView();
				} else {
					showMenuView();
				}
				return;
			}
			// Every entry closes the list before its action runs.
			hideMenuView();
			if (id == ResourceUtil.getId("float_menu_account")) {
				VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_ACCOUNT, "", 0, 0);
			} else if (id == ResourceUtil.getId("float_menu_payment")) {
				VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_PAYMENT, "", null, 0);
			} else if (id == ResourceUtil.getId("float_menu_community")) {
				VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_TOPIC, "", null, 0);
			} else if (id == ResourceUtil.getId("float_menu_service")) {
				// Customer service opens MVMainActivity directly instead of going through
				// VsgmOpenManager.
				openWindow(WinType.Services);
			} else if (id == ResourceUtil.getId("float_menu_clean")) {
				VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_CLEAN, "", null, 0);
			}
		}
	};

	/** Opens the menu, with the entries that the config hides left out. */
	public void showMenuView() {
		// Visibility is read from ConfigUtil each time the list opens, so a config change shows
		// the next time. The account entry is not touched here.
		setEntryVisible("float_menu_payment", "menu_payment");
		setEntryVisible("float_menu_community", "menu_topic");
		setEntryVisible("float_menu_service", "menu_service");
		setEntryVisible("float_menu_clean", "menu_clean");
		menuView.setVisibility(View.VISIBLE);
	}

	private void setEntryVisible(String entry, String configKey) {
		// A config value of 0 shows the entry. Any other value hides it with GONE, which also
		// removes its space from the list.
		floatLayer.findViewById(ResourceUtil.getId(entry))
				.setVisibility(ConfigUtil.getViewVisible(configKey) == 0 ? View.VISIBLE : View.GONE);
	}

	public void hideMenuView() {
		menuView.setVisibility(View.GONE);
	}

	public void setAccountNoteNum(int num) {
		setNum(accountNum, num);
	}

	public void setServiceNoteNum(int num) {
		setNum(serviceNum, num);
	}

	private void setNum(TextView badge, int num) {
		badge.setText(String.valueOf(num));
		// A count of zero or less hides the badge. The text is still set, so it is current when
		// the badge shows again.
		badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	private void openWindow(WinType winType) {
		Intent intent = new Intent(activity, MVMainActivity.class);
		// The window type travels as its enum name, for example "Services", so the receiving
		// Activity has to map the name back.
		intent.putExtra(MVMainActivity.EXTRA_WIN_TYPE, winType.name());
		activity.startActivity(intent);
	}

	public void openAccountDialog(int from) {
		new SdkNewAccountDialog(activity, from).show();
	}

	public void openPaymentDialog(int statisticsId) {
		SdkPayOpenHelper.openPayProductDialog(statisticsId);
	}

	public void openTopic() {
		openWindow(WinType.Community);
	}

	/** Cleans the memory and tells the player what was freed. */
	public void startClean() {
		cleanerTool = new ProcessCleanerTool(ProcessScanSetting.FROM_TYPE_UNKNOWN);
		cleanerTool.setNotify(new ProcessCleanerTool.ICleanerToolNotify() {
			@Override
			public void finishClean(final ProcessCleanModel result) {
				// The result is turned into a toast on the UI thread through runOnUiThread,
				// whichever thread finishClean arrives on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String text;
						if (result.getResultCode() == ProcessCleanModel.SUCCESS) {
							// Shifting right by 20 divides by 1,048,576 and rounds down; for
							// example, 52,428,800 gives 50.
							text = activity.getString(ResourceUtil.getStringId("vsgm_tony_clean_result"),
									result.getKillProcessesCount(), result.getReleaseMemory() >> 20, result.getBoostRate());
						} else {
							// Any result other than success or TIMELIMIT shows the
							// nothing-to-clean text.
							text = activity.getString(ResourceUtil.getStringId(result.getResultCode() == ProcessCleanModel.TIMELIMIT
									? "vsgm_tony_clean_too_often" : "vsgm_tony_clean_nothing"));
						}
						Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		cleanerTool.start();
	}

	/** Shows the scroll ad for the popup with this id, under the float button. */
	public void showScrollAdView(int popupId) {
		List<PopupBo> ads = AdDialogUtil.initScrollAdData(activity, popupId);
		// The shown ad stays unless this one has something to show.
		if (ads.isEmpty()) return;
		// The old ad view is removed before the new one is made, so at most one scroll ad sits on
		// the layer.
		hideScrollAdView();
		scrollAdView = ShowScrollAdView.createView(activity, ads, 250);
		if (scrollAdView == null) return;
		// A configured origin takes priority. Otherwise the ad goes just under the button's left
		// edge; getLeft and getBottom are 0 until the layer has been laid out.
		int[] origin = ConfigUtil.getScrollAdOrigin();
		int x = origin != null ? origin[0] : menuButton.getLeft();
		int y = origin != null ? origin[1] : menuButton.getBottom();
		// The params are width, height, x and y: here 250 by 30 dp at the chosen point.
		floatLayer.addView(scrollAdView, new AbsoluteLayout.LayoutParams(AppUtil.dip2px(activity, 250),
				AppUtil.dip2px(activity, 30), x, y));
	}

	public void hideScrollAdView() {
		if (scrollAdView != null) {
			floatLayer.removeView(scrollAdView);
			scrollAdView = null;
		}
	}

	/** Moves a view of the float layer to x, y. */
	public void setViewPosition(View view, int x, int y) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Negative coordinates are clamped to 0, so this never places a view left of or above the
		// layer. The old width and height are kept.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, params.height, Math.max(0, x), Math.max(0, y)));
	}

	/** Keeps the local message icon at the right end of the scroll ad, or beside the button. */
	public void updateLocalMsgViewPosition() {
		if (localMsgView == null) return;
		// When the scroll ad is shown it is the anchor, because the icon belongs at its right end.
		View anchor = scrollAdView != null ? scrollAdView : menuButton;
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) anchor.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so the measured width is used for them. For
		// example, an ad 500 px wide at x 20 puts the icon at x 520.
		int width = params.width > 0 ? params.width : anchor.getWidth();
		setViewPosition(localMsgView, params.x + width, params.y);
	}

	/** Shows a level message in the bubble, with its "don't remind again" button. */
	public void showFloatLocalLevelMsgView(LevelMsg levelMsg) {
		showLevelMsgView(levelMsg, 2);
	}

	private void showLevelMsgView(LevelMsg levelMsg, int type) {
		// The bubble is made on first use and reused after that.
		if (levelMsgView == null) {
			levelMsgView = new FloatLevelMsgView(activity);
			floatLayer.addView(levelMsgView, levelMsgView.getParam());
		}
		AbsoluteLayout.LayoutParams button = (AbsoluteLayout.LayoutParams) menuButton.getLayoutParams();
		// The bubble goes just below the button at the same x; getHeight is 0 until the button has
		// been laid out.
		setViewPosition(levelMsgView, button.x, button.y + menuButton.getHeight());
		// Type 2 marks a level message and type 3 a message taken from the local queue.
		levelMsgView.setMessage(levelMsg, type);
		levelMsgView.setVisibility(View.VISIBLE);
		levelMsgView.showAnim(true, true);
	}

	public void hideLevelMsgView() {
		if (levelMsgView != null) {
			levelMsgView.setVisibility(View.GONE);
		}
	}

	/** Keeps a pushed message behind the local message icon, whose colour tells how many wait. */
	public void showFloatLocalMsgView(LevelMsg levelMsg) {
		// The message is queued before the icon is shown, so the count passed to start includes
		// it.
		localMsgs.add(levelMsg);
		if (localMsgView == null) {
			localMsgView = new FloatLocalMsgView(activity);
			int size = AppUtil.dip2px(activity, 24);
			// Made at 0,0 with 24 dp sides; updateLocalMsgViewPosition then moves it beside its
			// anchor.
			floatLayer.addView(localMsgView, new AbsoluteLayout.LayoutParams(size, size, 0, 0));
		}
		updateLocalMsgViewPosition();
		localMsgView.setVisibility(View.VISIBLE);
		// The count is capped at 3; for example, five waiting messages pass 3.
		localMsgView.start(Math.min(3, localMsgs.size()));
	}

	/** The icon was tapped: the oldest waiting message shows in the bubble. */
	public void handleLocalMsg(int localMsg) {
		// poll gives null on an empty queue, so a tap with nothing waiting shows no bubble and
		// only hides the icon.
		LevelMsg levelMsg = localMsgs.poll();
		if (levelMsg != null) {
			showLevelMsgView(levelMsg, 3);
		}
		if (localMsgs.isEmpty()) {
			hideFloatLocalMsgView();
		} else {
			// Otherwise the icon restarts with the new, smaller count.
			localMsgView.start(Math.min(3, localMsgs.size()));
		}
	}

	public void hideFloatLocalMsgView() {
		if (localMsgView != null) {
			// The icon is stopped and hidden but kept, so the next showFloatLocalMsgView reuses
			// it.
			localMsgView.stop();
			localMsgView.setVisibility(View.GONE);
		}
	}

	public AlertDialog.Builder newNotAgainDialog() {
		// setMessage gets a string resource id, which AlertDialog.Builder resolves; the caller
		// adds the buttons and shows the dialog.
		return new AlertDialog.Builder(activity).setMessage(ResourceUtil.getStringId("vsgm_tony_not_again_today"));
	}

}
