/*
 * Builds the account panel that is shown inside a host dialog. createView inflates the layout,
 * stores the dialog and runs initView, which fills in the name, coin balance and row visibility
 * from the current user and then loads coins and messages. Message loading reads the local message
 * table for the current user, can flag unread rows as read in bulk, expires timed messages and
 * filters some open types. It then pushes the result into a static adapter and updates the
 * floating menu's unread badge. Tapping a message opens an in-panel overlay with its HTML content,
 * and most clicks send a statistics event through the push socket.
 */
package com.norretro.sdkview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norretro.floatmenu.SDKMenuManager;
import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayOpenHelper;
import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.PushMessageManager;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.dialog.SdkGameDialog;
import com.bralaro.dialog.SdkMenuHideDialog;
import com.bralaro.dialog.util.DialogUtil;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.adapter.NewAccountAdapter;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.sdks.game.common.WinType;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.ResourceUtil;
import com.bralaro.util.SqlliteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountView extends BaseRelativeLayout implements AdapterView.OnItemClickListener {

	/**
	 * Single instance handed out by getInstance; it is separate from the panel that createView
	 * inflates and keeps in the static view field.
	 */
	private static NewAccountView instance;
	private TextView accountNameText;
	private TextView accountMoneyText;
	private ListView accountMessageList;
	private ImageView accountLogoImg;
	private MobUserManager mobUserManager;
	private MobUser user;
	/**
	 * 2 for a guest login (user type "0") and 1 otherwise; it is sent as int1 with every
	 * countPoint event and stays 0 until initView runs.
	 */
	private int type;
	/**
	 * Shared by all instances: getAccountMessage and onItemClick append {type, id} objects here,
	 * this class never clears it, and outside code reads or swaps it through the static accessors.
	 */
	private static JSONArray jsonArray = new JSONArray();
	/**
	 * True when the last getAccountMessage run flagged unread messages in bulk; onItemClick then
	 * does not append the opened message to the shared array.
	 */
	private boolean isMarkRead = false;
	/**
	 * Base web address read once in initView; the profile and fallback recharge-record addresses
	 * append a path to it, and an empty value hides both rows.
	 */
	private String gwUrl;
	
	/**
	 * Overlay inside the panel that shows one opened message; onItemClick makes it visible, and
	 * the close text or the confirm button hides it.
	 */
	private FrameLayout dialogLayout;
	private TextView dialogTypeText;
	private TextView dialogContentText;
	private TextView closeText;
	private SdkMenuHideDialog dialog;
	/**
	 * Static so that getAdapter and getAccountMessage can reach it without an initialised panel;
	 * initView replaces it each time a panel is built.
	 */
	private static NewAccountAdapter newAccountAdapter;
	private Context mContext;

	/** 充值统计编号 */
	private int payStatisticsId = 13507;
	
	public static JSONArray getJsonArray() {
		return jsonArray;
	}

	public static void setJsonArray(JSONArray jsonArray) {
		NewAccountView.jsonArray = jsonArray;
	}

	/**
	 * Lazily creates a bare instance from the activity without inflating it or calling initView;
	 * with a null activity and no earlier instance it returns null.
	 */
	public static NewAccountView getInstance(Activity activity) {
		if (activity != null) {
			if (instance == null) {
				instance = new NewAccountView(activity);
			}
		}
		return instance;
	}

	/**
	 * Host dialog set by createView and dismissed by most click branches, so those branches rely
	 * on createView having run first.
	 */
	private static Dialog mDialog;

	/**
	 * Shared click handler for the panel rows: it reports read state first, then picks a branch by
	 * view id, and each branch sends event 12113 with its own index (close 0, upgrade 1, help 2,
	 * profile 3, password 4, switch user 5, recharge record 6).
	 */
	private BaseOnClickListener onClickListener = new BaseOnClickListener() {

		public void onBaseClick(View v) {

			// 上传已读接口
			AdDialogUtil.uploadRead(user, mContext);

			if (v.getId() == ResourceUtil.getId("img_new_account_close")) {
				mDialog.dismiss();
				countPoint(0, 12113);
			} else if (v.getId() == ResourceUtil.getId("layout_new_account_changePwd")) {
				mDialog.dismiss();
				countPoint(4, 12113);
				new SdkViewOpenHelper().openAction(getContext(), SdkGameDialog.ViewType.ChangePassword.toString(), null,
						null, 0);
			} else if (v.getId() == ResourceUtil.getId("layout_new_account_info")) {
				// 打开个人信息界面
				mDialog.dismiss();
				countPoint(3, 12113);
				Intent intent = new Intent(mContext, MVMainActivity.class);
				intent.putExtra("URL", gwUrl + "/account/profile");
				intent.putExtra("winType", WinType.Web.toString());
				intent.putExtra("requestToken", true);
				mContext.startActivity(intent);
			} else if (v.getId() == ResourceUtil.getId("layout_new_account_record")) {
				// 打开充值记录
				mDialog.dismiss();
				countPoint(6, 12113);
				Intent intent = new Intent(mContext, MVMainActivity.class);
				// optString gives an empty string when the config has no recharge_record key, and
				// that selects the fallback, e.g. a gwUrl of G becomes G +
				// /account/recharge-record.
				String recordUrl = mobUserManager.getConfigJson(mContext).optString("recharge_record");
				if (TextUtils.isEmpty(recordUrl)) {
					intent.putExtra("URL", gwUrl + "/account/recharge-record");
				} else {
					intent.putExtra("URL", recordUrl);
				}

				intent.putExtra("winType", WinType.Web.toString());
				intent.putExtra("requestToken", true);
				mContext.startActivity(intent);
			} else if (v.getId() == ResourceUtil.getId("layout_new_account_change")) {
				// 改变用户
				mDialog.dismiss();
				SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity()).hideScrollAdView();
				countPoint(5, 12113);
				BralaRoSDK.getInstance().logout();
			} else if (v.getId() == ResourceUtil.getId("text_upgrade_account")
					|| v.getId() == ResourceUtil.getId("layout_new_account_upgrade")) {
				// 升级账户
				mDialog.dismiss();
				countPoint(1, 12113);
				VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_UPDATE_ACCOUNT, "", null, 0);
			} else if (v.getId() == ResourceUtil.getId("text_account_help")) {
				// 支付统计
				countPoint(2, 12113);
				JSONObject data = new JSONObject();
				try {
					data.put("id", 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This branch leaves the host dialog open; the same statistics id, 13507 unless
				// createView passed a positive one, is used for the socket event and for the coins
				// transaction dialog.
				PushService.sendSocketData(getContext(), payStatisticsId, data);
				SdkPayOpenHelper.openCoinsTransactionDialog(payStatisticsId);
			}
		}
	};

	public NewAccountView(Context context) {
		super(context);
	}

	public NewAccountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run on an inflated panel that the static view field already points at, because the
	 * unqualified view lookups below go through that field; createView does these steps in that
	 * order.
	 */
	public void initView(Context ctx) {
		this.mContext = ctx;
		mobUserManager = MobUserManager.getInstance();
		// Asks for the server addresses when the host is empty or no config is cached; gwUrl is
		// read right after, and if it is still empty the profile and record rows are hidden below.
		if ((mobUserManager.getServiceHost().equalsIgnoreCase(""))
				|| mobUserManager.getConfigJson(getContext()) == null) {
			mobUserManager.requestUrls();
		}
		gwUrl = mobUserManager.getGwUrl();
		user = mobUserManager.getCurrentUser();
		accountNameText = (TextView) view.findViewById(ResourceUtil.getId("text_account_name"));
		accountMoneyText = (TextView) view.findViewById(ResourceUtil.getId("text_account_money"));
		accountMessageList = (ListView) view.findViewById(ResourceUtil.getId("list_account_message"));
		accountLogoImg = (ImageView) view.findViewById(ResourceUtil.getId("img_account_logo"));

		dialogLayout = (FrameLayout) view.findViewById(ResourceUtil.getId("layout_new_account_dialog"));
		dialogTypeText = (TextView) view.findViewById(ResourceUtil.getId("text_dialog_type"));
		closeText = (TextView) view.findViewById(ResourceUtil.getId("text_close"));
		dialogContentText = (TextView) view.findViewById(ResourceUtil.getId("text_dialog_content"));
		view.findViewById(ResourceUtil.getId("img_new_account_close")).setOnClickListener(onClickListener);
		view.findViewById(ResourceUtil.getId("layout_new_account_info")).setOnClickListener(onClickListener);
		view.findViewById(ResourceUtil.getId("layout_new_account_changePwd")).setOnClickListener(onClickListener);
		view.findViewById(ResourceUtil.getId("layout_new_account_change")).setOnClickListener(onClickListener);
		view.findViewById(ResourceUtil.getId("layout_new_account_record")).setOnClickListener(onClickListener);
		view.findViewById(ResourceUtil.getId("layout_new_account_upgrade")).setOnClickListener(onClickListener);
		// A fresh adapter replaces the static one, so getAdapter returns the adapter of the most
		// recently built panel.
		newAccountAdapter = new NewAccountAdapter(mContext);
		accountMessageList.setAdapter(newAccountAdapter);
		accountMessageList.setOnItemClickListener(this);
		// Display name: guests get the sightseer label, "@" and the user id; other users get their
		// e-mail when it is non-empty and otherwise the user id.
		StringBuffer sb = new StringBuffer();
		String sightseer = getContext().getResources().getString(ResourceUtil.getStringId("vsgm_tony_common_sightseer"));
		if (user.getType().equalsIgnoreCase("0")) {
			// 游客登陆类型
			type = 2;
			sb.append(sightseer);
			sb.append("@");
			sb.append(user.getUserid());
			Picasso.with(mContext).load(ResourceUtil.getDrawableId("icon_account_logo"))
					.into(accountLogoImg);
			view.findViewById(ResourceUtil.getId("layout_new_account_changePwd")).setVisibility(View.GONE);
			view.findViewById(ResourceUtil.getId("layout_new_account_upgrade")).setVisibility(View.VISIBLE);
			view.findViewById(ResourceUtil.getId("layout_new_account_info")).setVisibility(View.GONE);
			TextView upgradeText = (TextView) view.findViewById(ResourceUtil.getId("text_upgrade_account"));
			upgradeText.setText(String.format(getResources().getString(ResourceUtil.getStringId("vsgm_tony_new_account_upgrade")), "ExampleStudio"));
			// Guests see the coins row only when coins are open; the non-guest branch always hides
			// it.
			if (MobUserManager.getInstance().isOpenCoins()) {
				findViewById(ResourceUtil.getId("layout_new_account_coins")).setVisibility(View.VISIBLE);
			} else {
				findViewById(ResourceUtil.getId("layout_new_account_coins")).setVisibility(View.GONE);
			}
		} else {
			// 用户名登陆或邮箱登陆类型
			type = 1;
			if (user.getEmail() != null && user.getEmail().length() > 0) {
				sb.append(user.getEmail());
			} else {
				sb.append(user.getUserid());
			}
			findViewById(ResourceUtil.getId("text_upgrade_account")).setVisibility(View.GONE);
			findViewById(ResourceUtil.getId("layout_new_account_coins")).setVisibility(View.GONE);
			Picasso.with(mContext).load(ResourceUtil.getDrawableId("icon_account_vip_logo")).into(accountLogoImg);
			view.findViewById(ResourceUtil.getId("layout_new_account_changePwd")).setVisibility(View.VISIBLE);
			view.findViewById(ResourceUtil.getId("layout_new_account_upgrade")).setVisibility(View.GONE);
		}
		// Runs after the login-type branch, so this check sets the final visibility of the profile
		// and record rows.
		if (TextUtils.isEmpty(gwUrl)) {
			view.findViewById(ResourceUtil.getId("layout_new_account_info")).setVisibility(View.GONE);
			view.findViewById(ResourceUtil.getId("layout_new_account_record")).setVisibility(View.GONE);
		} else {
			view.findViewById(ResourceUtil.getId("layout_new_account_info")).setVisibility(View.VISIBLE);
			view.findViewById(ResourceUtil.getId("layout_new_account_record")).setVisibility(View.VISIBLE);
		}
		accountNameText.setText(sb.toString());
		findViewById(ResourceUtil.getId("text_upgrade_account")).setOnClickListener(onClickListener);
		findViewById(ResourceUtil.getId("text_account_help")).setOnClickListener(onClickListener);
		// Shows the cached balance at once; getData then refreshes it through a callback.
		accountMoneyText.setText(user.getCoinFunds() + "");
		getData();
		// Both conditions must hold: payType 2 with isOpenCoins 1 shows the coin row, while
		// payType 1 or isOpenCoins 0 hides it.
		if (Config.payType > 1 && Config.isOpenCoins > 0) {
			LogUtil.printHTTP(Config.payType + " , " + Config.isOpenCoins);
			findViewById(ResourceUtil.getId("layout_new_account_account_coin")).setVisibility(View.VISIBLE);
		} else {
			findViewById(ResourceUtil.getId("layout_new_account_account_coin")).setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the coin balance through a callback, then reloads the message list and the badge.
	 */
	private void getData() {
		getAccountInfo();
		getAccountMessage();
	}

	/**
	 * 获取用户金币
	 */
	private void getAccountInfo() {
		// With no current user, the balance keeps the value that initView set.
		if (user != null) {
			SdkPayDataManager.INSTANCE.refreshCoinFunds(new SdkPayDataManager.CoinsFundsCallback() {
				@Override
				public void onCallback(int funds) {
					accountMoneyText.setText(funds + "");
				}
			});
		}
	}

	/**
	 * 获取用户消息
	 */
	public void getAccountMessage() {
		// Falls back to the SDK context so the method also works when no panel has been
		// initialised.
		if (mContext == null) {
			mContext = BralaRoSDK.getInstance().getContext();
		}

		// Rows whose read flag is "0" for the current user; their count becomes the badge before
		// any bulk marking.
		List<AccountMessageBo> accountMessageBoUnReadList = SqlliteUtil.query(mContext, "0",
				MobUserManager.getInstance().getCurrentUserId());
		SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity())
				.setAccountNoteNum(accountMessageBoUnReadList.size());

		// Bulk threshold stored under markRead, 15 when unset. With 20 unread and no stored value,
		// 20 >= 15, so all 20 are flagged "1", written back and appended to the static array. With
		// 14, nothing changes and isMarkRead becomes false.
		SharedPreferences sp = mContext.getSharedPreferences("accountMessage", Context.MODE_PRIVATE);
		if (accountMessageBoUnReadList.size() >= sp.getInt("markRead", 15)) {
			isMarkRead = true;
			for (int i = 0; i < accountMessageBoUnReadList.size(); i++) {
				AccountMessageBo accountMessageBo = accountMessageBoUnReadList.get(i);
				accountMessageBo.setRead("1");
				SqlliteUtil.update(accountMessageBo, mContext);
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", accountMessageBo.getType());
					jsonObject.put("id", accountMessageBo.getId());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			isMarkRead = false;
		}
		// Recounts the unread rows after the possible bulk update so the badge matches the table.
		SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity())
				.setAccountNoteNum(SqlliteUtil.query(BralaRoSDK.getInstance().getContext(), "0",
						MobUserManager.getInstance().getCurrentUserId()).size());

		List<Object> objectList = SqlliteUtil.queryAll(mContext, AccountMessageBo.class, "time", "read",
				MobUserManager.getInstance().getCurrentUserId());
		List<AccountMessageBo> accountMessageBosList = new ArrayList<AccountMessageBo>();
		boolean isReset = false;
		for (Object object : objectList) {
			AccountMessageBo accountMessageBo = (AccountMessageBo) object;
			// A message expires when endTime is non-zero and below the server time divided by
			// 1000. With a server time of 5,000,000, an endTime of 4,999 is expired and flipped to
			// read, while an endTime of 0 never expires.
			if (accountMessageBo.getEndTime() != 0
					&& accountMessageBo.getEndTime() < PushMessageManager.INSTANCE.getServerTime() / 1000
					&& accountMessageBo.getRead().equals("0")) {
				accountMessageBo.setRead("1");
				SqlliteUtil.update(accountMessageBo, mContext);
				isReset = true;
			}

			// Messages that open the payment or topic screens are left out when the matching menu
			// entry's visibility value is non-zero; messages without an open type are kept.
			boolean isOpenType = true;
			if (!TextUtils.isEmpty(accountMessageBo.getOpenType())) {
				if (ConfigUtil.getViewVisible("menu_payment") != 0
						&& accountMessageBo.getOpenType().equals(VsgmOpenManager.ACTION_PAYMENT)) {
					isOpenType = false;
				}
				if (ConfigUtil.getViewVisible("menu_topic") != 0
						&& accountMessageBo.getOpenType().equals(VsgmOpenManager.ACTION_TOPIC)) {
					isOpenType = false;
				}
			}

			if (isOpenType) {
				accountMessageBosList.add(accountMessageBo);
			}
		}

		// When any message expired, the list is replaced by the rows of a fresh query and the
		// badge is counted again, because expiry changed read flags.
		if (isReset) {
			List<Object> newObjectList = SqlliteUtil.queryAll(mContext, AccountMessageBo.class, "time", "read",
					MobUserManager.getInstance().getCurrentUserId());
			accountMessageBosList.clear();
			for (Object object : newObjectList) {
				AccountMessageBo accountMessageBo = (AccountMessageBo) object;
				accountMessageBosList.add(accountMessageBo);
			}

			List<AccountMessageBo> unreadAfterReset = SqlliteUtil.query(mContext, "0",
					MobUserManager.getInstance().getCurrentUserId());
			SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity())
					.setAccountNoteNum(unreadAfterReset.size());
		}
		// An empty result leaves the adapter's previous list in place; the adapter is created here
		// if no panel has been built yet.
		if (accountMessageBosList.size() > 0) {
			if (newAccountAdapter == null) {
				newAccountAdapter = new NewAccountAdapter(mContext);
			}
			newAccountAdapter.setAccountMessageList(accountMessageBosList);
		}
	}

	/**
	 * Static panel set by createView; the unqualified view references in initView resolve to this
	 * field, so it must be assigned before initView runs.
	 */
	private static NewAccountView view;

	/**
	 * The inflated root must be a NewAccountView for the cast to work; a null context returns null
	 * and leaves the stored dialog unchanged.
	 */
	public static NewAccountView createView(Context ctx, Dialog dialog, int payStatisticsId) {
		NewAccountView view = null;
		if (ctx != null) {
			mDialog = dialog;
			NewAccountView.view = (NewAccountView) LayoutInflater.from(ctx)
					.inflate(ResourceUtil.getLayoutId("vsgm_tony_sdk_view_new_account"), null);
			NewAccountView.view.initView(ctx);

			// Only a positive id replaces the default statistics id; 0 or a negative value keeps
			// 13507.
			if (payStatisticsId > 0) {
				NewAccountView.view.payStatisticsId = payStatisticsId;
			}
			view = NewAccountView.view;
		}
		return view;
	}

	/**
	 * Sends {id, int1: login type} under pointId through the push socket with the SDK activity as
	 * context; any exception is printed and the event is dropped.
	 */
	private void countPoint(int id, int pointId) {
		Context context = BralaRoSDK.getInstance().getActivity();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("int1", type);
			PushService.sendSocketData(context, pointId, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static NewAccountAdapter getAdapter() {
		return newAccountAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the adapter count are ignored.
		if (position < newAccountAdapter.getCount()) {
			final AccountMessageBo accountMessageBo = (AccountMessageBo) newAccountAdapter.getItem(position);
			// 已过期的类型2、3消息不产生动作
			if ((accountMessageBo.getType().equals("2") || accountMessageBo.getType().equals("3"))
					&& accountMessageBo.getEndTime() != 0
					&& accountMessageBo.getEndTime() < PushMessageManager.INSTANCE.getServerTime() / 1000) {
				// Uses the same expiry rule as getAccountMessage and returns before any event is
				// sent or the overlay opens.
				return;
			}
			// Event 12114 is sent for every message that reaches this point, before the overlay is
			// filled.
			JSONObject data = new JSONObject();
			try {
				data.put("id", accountMessageBo.getId());
				data.put("int1", accountMessageBo.getMessageId());
				data.put("int2", accountMessageBo.getMessageType());
				data.put("task_id", "");
			} catch (JSONException e) {
			}
			PushService.sendSocketData(BralaRoSDK.getInstance().getContext(), 12114, data);
			// Disabled first so that a click listener left on this view by an earlier message
			// cannot fire unless this message enables it again below.
			dialogContentText.setEnabled(false);
			if (accountMessageBo.getType().equals("1")) {
				dialogTypeText.setText(mContext.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_message")));
			} else {
				dialogTypeText.setText(mContext.getResources().getString(ResourceUtil.getStringId("vsgm_show_ad_notice")));
				// Only notices whose open type is not null, not the account action and not "0" get
				// a clickable body; browser-in-app and payment targets also need a non-empty role
				// id.
				if (accountMessageBo.getOpenType() != null
						&& !accountMessageBo.getOpenType().equals(VsgmOpenManager.ACTION_ACCOUNT)
						&& !accountMessageBo.getOpenType().equals("0")) {
					boolean isClickable = true;
					if ((accountMessageBo.getOpenType().equals(VsgmOpenManager.ACTION_BROWSER_IN_APP)
							|| accountMessageBo.getOpenType().equals(VsgmOpenManager.ACTION_PAYMENT))
							&& TextUtils.isEmpty(user.getRoleId())) {
						isClickable = false;
					}
					if (isClickable) {
						dialogContentText.setEnabled(true);
						dialogContentText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Resources res = BralaRoSDK.getInstance().getActivity().getResources();
								String done = res.getString(ResourceUtil.getStringId("vsgm_tony_btn_done"));
								String cancel = res.getString(ResourceUtil.getStringId("vsgm_tony_btn_cancel"));
								String title = "ExampleStudio";
								String msg  = res.getString(ResourceUtil.getStringId("vsgm_tony_new_account_go"));
								// Confirmation step: the open action runs only from the positive
								// button, and cancel just closes the alert.
								AlertDialog.Builder builder = DialogUtil.showDialog(BralaRoSDK.getInstance().getActivity(), title, msg);
								builder.setNegativeButton(cancel, null);
								builder.setPositiveButton(done, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Closes the overlay and the host dialog before sending
										// event 12102 and running the message's open action with
										// its open URL.
										dialogLayout.setVisibility(View.GONE);
										mDialog.dismiss();
										JSONObject data = new JSONObject();
										try {
											data.put("id", accountMessageBo.getId());
											data.put("task_id", "");
										} catch (JSONException e) {
										}
										dialogContentText.setTextColor(getResources().getColor(
												ResourceUtil.getColorId("vsgm_tony_color_white")));
										PushService.sendSocketData(BralaRoSDK.getInstance().getActivity(), 12102, data);
										VsgmOpenManager.callOpenAction(accountMessageBo.getOpenType(), accountMessageBo.getOpenUrl(), 6, 0);
									}
								});
								builder.show();
							}
						});
					}
				}
			}

			// Replaced on every open so that close event 12115 carries the id, message id and type
			// of the message now shown.
			closeText.setOnClickListener(new BaseOnClickListener() {
				@Override
				public void onBaseClick(View v) {
					dialogLayout.setVisibility(View.GONE);
					JSONObject data = new JSONObject();
					try {
						data.put("id", accountMessageBo.getId());
						data.put("task_id", "");
						data.put("int1", accountMessageBo.getMessageId());
						data.put("int2", accountMessageBo.getType());
					} catch (JSONException e) {
					}
					PushService.sendSocketData(BralaRoSDK.getInstance().getActivity(), 12115, data);
				}
			});
			// Content is parsed as HTML, and the overlay becomes visible only after its title,
			// listeners and text are set.
			dialogContentText.setText(Html.fromHtml(accountMessageBo.getContent()));
			dialogLayout.setVisibility(View.VISIBLE);
			SqlliteUtil.update(accountMessageBo, mContext);
			// When the last getAccountMessage run flagged messages in bulk, the opened message is
			// not appended; otherwise its type and id join the static array.
			if (!isMarkRead) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", accountMessageBo.getType());
					jsonObject.put("id", accountMessageBo.getId());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reloads the list and the badge, which applies the bulk threshold and expiry rules
			// again.
			getAccountMessage();
		}
	}
}
