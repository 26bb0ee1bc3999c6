/*
 * Shows a post-payment result dialog that names the channel and product just paid for and can link
 * to a recommended channel or to a coin purchase. showResultDialog turns incoming JSON into a
 * PayResult and drops it if the player opted out for today, or if the game, role or server does
 * not match the current user. While the pay dialog is open, the raw JSON is held in cacheData and
 * shown later by showCacheResultDialog. The static instance lets a new result refresh an open
 * dialog through updateResult instead of opening a second one. The "not again today" choice is
 * stored on cancel in shared preferences, keyed by the current date.
 */
package com.norretro.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayResultDialog extends Dialog {

    /**
     * Holds the fields of one payment notification that the dialog needs.
     */
    public static class PayResult {
        int gameId;
        String roleId;
        String serverId;
        int channelId;
        String channelName;
        String productName;
        String recommendName;
        int recommendId;

        public PayResult initWithJson(JSONObject data) {
            // The quantity and name are joined with no separator, so "100" and "Gems" give
            // "100Gems". optString yields an empty string and optInt yields 0 for a missing key,
            // so a missing recommend_channel means no recommendation.
            this.productName = data.optString("gold_quantity") + data.optString("gold_name");
            this.channelId = data.optInt("channel_id");
            this.channelName = data.optString("channel_name");
            this.recommendId = data.optInt("recommend_channel");
            this.recommendName = data.optString("recommend_channel_name");
            this.roleId = data.optString("role_id");
            this.serverId = data.optString("server_id");
            this.gameId = data.optInt("game_id");
            return this;
        }
    }

    private PayResult result;

    public SdkPayResultDialog(Activity activity, PayResult result) {
        // The style id is looked up by name at run time through ResourceUtil.
        super(activity, ResourceUtil.getStyleId("vsgm_tony_dialog_full"));
        setOwnerActivity(activity);
        this.result = result;
        // Registered so showResultDialog and showCacheResultDialog can reuse an open dialog. It is
        // cleared when the dialog closes.
        instance = this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                ResourceUtil.getLayoutId("vsgm_tony_pay_result"), null);
        setContentView(view);
        initView();
    }

    @Override
    public void cancel() {
        // Writes the checkbox state for today, false as well as true, before closing. The dismiss
        // path below does not store it, so the choice is kept only when the dialog closes through
        // cancel.
        setNotAlertToday(getContext(), isNotAlertToday);
        super.cancel();
        instance = null;
    }

    @Override
    public void dismiss() {
        // However it closes, a closed dialog is not reused.
        super.dismiss();
        instance = null;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel by adding 0.5 before truncating. For
     * example, 14 dp at density 1.75 gives 24.5 + 0.5 = 25.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private String getString(String name) {
        return getContext().getResources().getString(
                ResourceUtil.getStringId(name));
    }

    /**
     * Refills both text views from the given result. This lets one open dialog show a newer result
     * without being recreated.
     */
    private void updateResult(PayResult result) {
        this.result = result;
        TextView successText = (TextView) findViewById(ResourceUtil
                .getId("pay_success_text"));
        // Only the product name is wrapped in a red font tag; Html.fromHtml then turns the markup
        // into styled text.
        String successDesc = getContext()
                .getResources()
                .getString(ResourceUtil.getStringId("vsgm_pay_success_result"),
                        result.channelName,
                        "<font color=\"red\">" + result.productName + "</font>！");
        successText.setText(Html.fromHtml(successDesc));

        TextView recommendText = (TextView) findViewById(ResourceUtil.getId("recommend_text"));
        // recommendId 0 hides the recommendation line. -1 means coins, shown with an icon. Any
        // other value uses the server-supplied recommendName.
        if (result.recommendId != 0) {
            String recommendName = null;
            if (result.recommendId == -1) {
                // The "coinsIcon" text is a placeholder that the ImageSpan below draws over, so
                // the coin icon appears in front of the coin name.
                recommendName = "coinsIcon" + getString("vsgm_v_coins");
            } else {
                recommendName = result.recommendName;
            }

            SpannableString str = new SpannableString(getContext().getResources()
                    .getString(ResourceUtil.getStringId("vsgm_pay_success_recommend"), recommendName));
            // The position of the inserted name inside the formatted sentence decides where the
            // colour and underline spans start.
            int index = str.toString().indexOf(recommendName);
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#00cccc")), index, index + recommendName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new UnderlineSpan(), index, index + recommendName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (result.recommendId == -1) {
                Drawable drawable = getContext().getResources().getDrawable(
                        ResourceUtil.getDrawableId("vsgm_tony_icon_sdk_coins"));
                int  coinsIndex = str.toString().indexOf("coinsIcon");
                // An ImageSpan draws nothing useful until its drawable has bounds, so the icon is
                // set to 14 dp square.
                drawable.setBounds(0, 0, dip2px(14), dip2px(14));
                str.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), coinsIndex, coinsIndex + "coinsIcon".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            recommendText.setText(str);
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs setContentView to have run first, because every view here is found by id. It wires the
     * listeners and then fills the texts through updateResult.
     */
    private void initView() {
        findViewById(ResourceUtil.getId("recommend_text")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                // -1 opens the coin product dialog. A positive id first sends a statistics message
                // (id 5, str1 the channel) and then opens that channel's campaign dialog. Any
                // other negative id only closes the dialog.
                if (result.recommendId == -1) {
                    SdkPayOpenHelper.openPayProductDialog(13514);
                } else if (result.recommendId > 0) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", 5);
                        data.put("str1", result.recommendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PushService.sendSocketData(getOwnerActivity(), 13513, data);
                    SdkPayOpenHelper.openPayCampaignDialog(result.recommendId, 13513);
                }
                // Closes through cancel rather than dismiss so the opt-out choice is stored.
                cancel();
            }
        });

        final CheckBox checkBox = (CheckBox) findViewById(ResourceUtil.getId("no_again_checkbox"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the choice here; it is written to preferences when cancel runs.
                isNotAlertToday = isChecked;
            }
        });

        findViewById(ResourceUtil.getId("no_again_text")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Tapping the label toggles the checkbox, which in turn runs the listener above.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        findViewById(ResourceUtil.getId("cancel_btn")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                cancel();
            }
        });

        findViewById(ResourceUtil.getId("pay_again_btn")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                SdkPayOpenHelper.openPayProductDialog(13514);
                cancel();
            }
        });

        updateResult(result);
    }

    /**
     * Per-dialog checkbox state; it shares its name with the static preference lookup below.
     */
    private boolean isNotAlertToday = false;

    private static SdkPayResultDialog instance;
    /**
     * Holds at most one pending result; a newer one replaces it before it is shown.
     */
    private static JSONObject cacheData;

    /**
     * Uses the device's local date as a "yyyy-MM-dd" key in the "sdk_pay_result" file. Each day
     * gets its own entry, and entries for earlier days stay in the file. commit writes
     * synchronously.
     */
    private static void setNotAlertToday(Context context, boolean isClose) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(new Date());
        SharedPreferences.Editor editor =context.getSharedPreferences("sdk_pay_result", Context.MODE_PRIVATE).edit();
        editor.putBoolean(today, isClose).commit();
    }

    private static boolean isNotAlertToday(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(new Date());
        // Defaults to false when today has no entry, so an opt-out lapses when the date changes.
        return context.getSharedPreferences("sdk_pay_result", Context.MODE_PRIVATE).getBoolean(today, false);
    }

    /**
     * Shows a result that was held back while the pay dialog was open. SdkPayViewManager.destroy()
     * calls this.
     */
    public static void showCacheResultDialog() {
        // cacheData is cleared only when a dialog is actually shown or updated. If the player
        // opted out today, or the channel equals the recommendation, it stays held.
        if (cacheData != null) {
            Activity context = BralaRoSDK.getInstance().getActivity();
            if (!isNotAlertToday(context)) {
                PayResult result = new PayResult().initWithJson(cacheData);
                // Nothing is shown when the recommendation is the channel just used, for example
                // channel 3 with recommend_channel 3.
                if (result.channelId != result.recommendId) {
                    if (instance == null) {
                        new SdkPayResultDialog(context, result).show();
                    } else {
                        instance.updateResult(result);
                    }
                    cacheData = null;
                }
            }
        }
    }

    public static void showResultDialog(JSONObject data) {
        Activity context = BralaRoSDK.getInstance().getActivity();
        if (!isNotAlertToday(context)) {
            MobUser user = MobUserManager.getInstance().getCurrentUser();
            PayResult result = new PayResult().initWithJson(data);
            // The game id is compared as text to Config.clientId, so 12 must match "12". The role
            // id must be non-empty and equal to the user's, and the server id must be equal too.
            if (Config.clientId.equals(result.gameId + "") && user != null
                    && user.getRoleId() != null && user.getRoleId().length() != 0
                    && user.getRoleId().equals(result.roleId) && user.getServerId().equals(result.serverId)) {
                // While the pay dialog is registered, the raw JSON is kept instead of being shown
                // over it.
                if (SdkPayViewManager.isPayDialogShowing()) {
                    cacheData = data;
                } else {
                    if (result.channelId != result.recommendId) {
                        if (instance == null) {
                            new SdkPayResultDialog(context, result).show();
                        } else {
                            instance.updateResult(result);
                        }
                    }
                }
            }
        }
    }
}
