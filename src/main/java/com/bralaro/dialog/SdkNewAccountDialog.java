/*
 * Shows a full-screen dialog that hosts a NewAccountView, fades itself in and out, and reports its
 * opening and closing as PushService socket messages. The constructor turns the from code into a
 * statistics id for the view. onCreate loads user and URL state from MobUserManager, builds the
 * layout and sends the open message. dismiss sends the matching close message before a short fade
 * ends in the real dismiss. showLoadingView and hideLoadingView toggle a progress overlay, and
 * taps outside every EditText hide the soft keyboard.
 */
package com.bralaro.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norretro.circularprogress.CircularProgressBar;
import com.norretro.sdkview.NewAccountView;
import com.norretro.viewinterface.BaseSdkView;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.util.GetCurrencyUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SdkNewAccountDialog extends Dialog {

    private RelativeLayout containerView;
    private View rootView;
    private String gwUrl;
    private MobUserManager mobUserManager;
    private MobUser user;
    private View progressView;
    private boolean isProgressLoading;
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float touchY;
    /**
     * Stays 0 when from is outside 1 to 8, since the switch default sets nothing.
     */
    private int payStatisticsId;
    /**
     * 0 and positive values choose different socket message codes in onCreate and dismiss;
     * negative values send no message at all.
     */
    private int from = 0;

    public SdkNewAccountDialog(Activity ctx, int from) {
        super(ctx, ResourceUtil.getStyleId("vsgm_tony_dialog_full"));

        // The owner activity is read back later through getOwnerActivity for GetCurrencyUtil and
        // every PushService call.
        this.setOwnerActivity(ctx);
        this.from = from;

        // map the requested function to its statistics event id
        switch (this.from) {
            // For example, from 4 and from 8 both give 13510, while from 0 or 9 reaches default
            // and leaves the id at 0.
            case 1:
                this.payStatisticsId = 13517;
                break;
            case 2:
                this.payStatisticsId = 13509;
                break;
            case 3:
                this.payStatisticsId = 13508;
                break;
            case 4:
                this.payStatisticsId = 13510;
                break;
            case 5:
                this.payStatisticsId = 13518;
                break;
            case 6:
                this.payStatisticsId = 13511;
                break;
            case 7:
                this.payStatisticsId = 13515;
                break;
            case 8:
                this.payStatisticsId = 13510;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mobUserManager = MobUserManager.getInstance();
        // requestUrls is called when the service host is empty or no config JSON is found, and
        // this happens before gwUrl is read below.
        if (this.mobUserManager.getServiceHost().equalsIgnoreCase("")
                || this.mobUserManager.getConfigJson(getContext()) == null) {
            this.mobUserManager.requestUrls();
        }
        this.gwUrl = this.mobUserManager.getGwUrl();
        this.user = this.mobUserManager.getCurrentUser();

        this.rootView = this.getLayoutInflater().inflate(ResourceUtil.getLayoutId("vsgm_tony_sdk_view_base_no_bar"), null);
        // containerView is looked up on the inflated rootView, so it can be found before
        // setContentView runs.
        this.containerView = (RelativeLayout) this.rootView.findViewById(ResourceUtil.getId("container_view"));
        this.setContentView(this.rootView);

        GetCurrencyUtil.getCurrency(getOwnerActivity(), this.user, 5, "firstRead");

        // The view gets this dialog and the statistics id, and it is added to fill containerView.
        BaseSdkView sdkView = NewAccountView.createView(this.getContext(), this, this.payStatisticsId);
        containerView.addView((View) sdkView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200L);
        this.rootView.startAnimation(animation);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Unlike containerView, progressView is found through the window, which works only after
        // setContentView.
        this.progressView = this.findViewById(ResourceUtil.getId("progress_view"));
        // user must be non-null here. A type of "0", compared case-insensitively, disables the
        // change-password layout, and any other type enables it.
        if (this.user.getType().equalsIgnoreCase("0")) {
            this.rootView.findViewById(ResourceUtil.getId("layout_new_account_changePwd")).setEnabled(false);
        } else {
            this.rootView.findViewById(ResourceUtil.getId("layout_new_account_changePwd")).setEnabled(true);
        }

        // 创建消息
        JSONObject data = new JSONObject();
        try {
            // The id sent is from itself, except that 0 is sent as 2. For example, from 0 sends
            // {"id":2} with code 10008, and from 3 sends {"id":3} with code 10012.
            data.put("id", this.from == 0 ? 2 : this.from);
        } catch (JSONException e) {
        }
        if (this.from > 0) {
            PushService.sendSocketData(this.getOwnerActivity(), 10012, data);
        }
        else if (this.from == 0) {
            PushService.sendSocketData(this.getOwnerActivity(), 10008, data);
        }
    }

    /**
     * 显示加载中页面
     */
    public void showLoadingView() {
        // The overlay is made visible first so that its 200 ms fade from alpha 0 to 1 can be seen.
        this.progressView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200L);
        this.progressView.startAnimation(animation);
        CircularProgressBar progressBar = (CircularProgressBar) rootView.findViewById(ResourceUtil.getId("progress_bar"));
        progressBar.start();
        this.isProgressLoading = true;
    }

    /**
     * 隐藏加载中页面
     */
    public void hideLoadingView() {
        // The fade-out starts 500 ms after the call. isProgressLoading turns false only when the
        // runnable runs, so it still reads true during that delay.
        progressView.postDelayed(new Runnable() {

            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(200L);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE is set only after the 200 ms fade ends, so the overlay stays in the
                        // layout until then.
                        progressView.setVisibility(View.GONE);
                    }
                });
                progressView.startAnimation(animation);

                CircularProgressBar progressBar = (CircularProgressBar) rootView.findViewById(ResourceUtil.getId("progress_bar"));
                progressBar.stop();
                isProgressLoading = false;
            }
        }, 500);
    }

    public void addBaseSdkView(View view) {
        if (this.containerView != null) {
            // Adding is handed to SdkDialogViewManager and is skipped while containerView is null,
            // which is the case until onCreate has run.
            SdkDialogViewManager.addBaseSdkView(this.containerView, view);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // 创建消息
        JSONObject data = new JSONObject();
        // This mirrors onCreate, using the close codes 10013 for a positive from and 10009 for 0.
        // The message goes out at once, before the fade starts.
        try {
            data.put("id", this.from == 0 ? 2 : this.from);
        } catch (JSONException e) {
        }
        if (this.from > 0) {
            PushService.sendSocketData(this.getOwnerActivity(), 10013, data);
        }
        else if (this.from == 0) {
            PushService.sendSocketData(this.getOwnerActivity(), 10009, data);
        }
        // rootView fades only to 0.3 over 100 ms, then onAnimationEnd calls Dialog's own dismiss.
        // Calling this.dismiss there would re-enter this override and send the close message
        // again.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
        animation.setDuration(100L);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SdkNewAccountDialog.super.dismiss();
            }
        });
        this.rootView.startAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN only records touchY. Like every action other than UP, it then falls through
        // to the window dispatch at the end.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchY = ev.getY();
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // For example, a down at y 100 and an up at y 104 is a tap, since 4 is not above 5. An
            // up at y 106 is a drag and is dispatched without touching the keyboard.
            if (Math.abs(ev.getY() - touchY) > 5) {
                // 视作拖拽手势
                return super.dispatchTouchEvent(ev);
            }
            // 视作点击手势

            View v = getCurrentFocus();
            // The keyboard is hidden only when the tap missed every EditText and some view holds
            // focus.
            if (shouldHandleEvent(ev)) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (v != null && imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
                }
            }
            return super.dispatchTouchEvent(ev);

        }
        // The window gets the event first, and the dialog's onTouchEvent runs only if the window
        // did not consume it.
        return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
    }

    protected void hideSoftInput(Context ctx) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() == null) {
                return;
            }
            // HIDE_NOT_ALWAYS, unlike the 0 flag used in dispatchTouchEvent, leaves open a
            // keyboard that was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /***
     * 是否应该处理这一事件
     */
    public boolean shouldHandleEvent(MotionEvent ev) {
        // rootView is cast to ViewGroup here, so the layout root must be one.
        return !isTouchEditText((ViewGroup) this.rootView, ev);
    }

    private boolean isTouchEditText(ViewGroup root, MotionEvent ev) {
        try {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                // Nested groups are searched depth-first, and a hit inside any of them returns
                // true at once.
                if (child instanceof ViewGroup) { // 镶嵌GROUP,递归之
                    if (isTouchEditText((ViewGroup) child, ev)) {
                        return true;
                    }
                } else {
                    if (child instanceof EditText) { // 判定EditText触屏事件
                        int[] location = new int[2];
                        child.getLocationInWindow(location);
                        int left = location[0];
                        int top = location[1];
                        int right = left + child.getWidth();
                        int bottom = top + child.getHeight();
                        // The bounds come from getLocationInWindow and are exclusive, so a touch
                        // exactly on an edge pixel counts as outside the EditText.
                        if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no EditText in this subtree contains the touch.
        return false;
    }

}
