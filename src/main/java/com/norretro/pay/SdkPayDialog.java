/*
 * A full-screen payment dialog that hosts a stack of BasePayView pages in containerView, with the
 * first page chosen in onCreate from the ViewType given by a static factory. SdkPayViewManager is
 * bound to the dialog in onCreate and torn down in onStop and dismiss, so later pages go through
 * it. The back and close buttons, the loading overlay, and the title and back-button state of the
 * top page are managed here. Touch dispatch hides the soft keyboard on a tap outside any EditText.
 */
package com.norretro.pay;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretro.circularprogress.CircularProgressBar;
import com.norretro.pay.view.OtherPayCoinsPayOnlyView;
import com.norretro.pay.view.OtherPayProductItemsView;
import com.norretro.pay.view.OtherPayRecommendAmountView;
import com.norretro.pay.view.OtherPayRecommendCampaignView;
import com.norretro.pay.view.OtherPaySelectCampaignView;
import com.norretro.viewinterface.BaseOnClickListener;
import com.norretro.viewinterface.BasePayView;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk充值的Dialog
 */
@SuppressLint("NewApi")
public class SdkPayDialog extends Dialog {
  /**
   * Selects the first page built in onCreate; each value has one factory below.
   */
  public enum ViewType {
    Product, SdkCoin, Other, Recommend, CoinsTransaction, Campaign
  }

  /**
   * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
   */
  private float touchY;
  private Activity activity;
  private ViewType type;

  /**
   * True from showLoadingView until the delayed hide finishes; onBackPressed ignores back presses
   * while it is set.
   */
  private boolean isProgressLoading;
  private PaymentParam param;
  private View progressView;
  private TextView viewTitle;
  /**
   * Read only for ViewType.Campaign, where it is passed to OtherPayRecommendAmountView.
   */
  private int channelId;

  private int statisticsId;
  private ImageView backImage;
  private RelativeLayout containerView;
  /**
   * Stored by showWithCallback before show(), so it is already set when onCreate runs it.
   */
  private Runnable showAfterCallback;

  public int getStatisticsId() {
    return statisticsId;
  }

  SdkPayDialog(Activity activity, ViewType type, PaymentParam param, int statisticsId) {
    super(activity, ResourceUtil.getStyleId("vsgm_tony_dialog_full"));
    // Makes the activity available through getOwnerActivity, which dismiss uses to send socket
    // data.
    setOwnerActivity(activity);
    this.type = type;
    this.activity = activity;
    this.param = param;
    this.statisticsId = statisticsId;
  }

  SdkPayDialog(Activity activity, PaymentParam param, int statisticsId) {
    this(activity, ViewType.Other, param, statisticsId);
  }

  static SdkPayDialog newProductDialog(Activity activity, int statisticsId) {
    return new SdkPayDialog(activity, ViewType.Product, null, statisticsId);
  }

  static SdkPayDialog newOtherDialog(Activity activity, PaymentParam param, int statisticsId) {
    return new SdkPayDialog(activity, ViewType.Other, param, statisticsId);
  }

  static SdkPayDialog newSdkCoinsTransactionDialog(Activity activity, int statisticsId) {
    return new SdkPayDialog(activity, ViewType.CoinsTransaction, null, statisticsId);
  }

  static SdkPayDialog newRecommendPayDialog(Activity activity, PaymentParam param, int statisticsId) {
    return new SdkPayDialog(activity, ViewType.Recommend, param, statisticsId);
  }

  static SdkPayDialog newSdkCoinsPayDialog(Activity activity, PaymentParam param, int statisticsId) {
    return new SdkPayDialog(activity, ViewType.SdkCoin, param, statisticsId);
  }

  static SdkPayDialog newSdkCampaignPayDialog(Activity activity, int campaignId, int statisticsId) {
    // The campaign id is stored as channelId, which onCreate hands to the amount view.
    return new SdkPayDialog(activity, ViewType.Campaign, null, statisticsId).setChannelId(campaignId);
  }

  public SdkPayDialog setChannelId(int channelId) {
    this.channelId = channelId;
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binds the view manager to this dialog before any page is built, because pages and back
    // handling go through it.
    SdkPayViewManager.getManager().init(this);
    MobUserManager mobUserManager = MobUserManager.getInstance();
    // Requests the URLs again when the service host is an empty string or no config JSON is
    // stored.
    if (mobUserManager.getServiceHost().equalsIgnoreCase("") || mobUserManager.getConfigJson(getContext()) == null) {
      mobUserManager.requestUrls();
    }

    rootView = getLayoutInflater().inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_view_base"), null);
    containerView = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("container_view"));
    setContentView(rootView);

    // Resizes the window when the keyboard opens, so input fields on the pages stay visible.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    backImage = findViewById(ResourceUtil.getId("btnBack"));
    backImage.setOnClickListener(new BaseOnClickListener() {
      @Override
      public void onBaseClick(View v) {
        onBackPressed();
      }
    });

    closeImage = findViewById(ResourceUtil.getId("btnClose"));
    closeImage.setOnClickListener(new BaseOnClickListener() {
      @Override
      public void onBaseClick(View v) {
        // Refreshes coin funds before closing; cancel() also runs dismiss(), so the teardown in
        // dismiss applies here as well.
        SdkPayDataManager.INSTANCE.refreshCoinFunds();
        cancel();
      }
    });

    progressView = findViewById(ResourceUtil.getId("progress_view"));
    viewTitle = findViewById(ResourceUtil.getId("vsgm_tony_title"));

    MobUser user = MobUserManager.getInstance().getCurrentUser();
    if (null != user) {
      // The exchange rate is fetched only while the stored value is negative, but funds are
      // refreshed on every create for a signed-in user.
      if (SdkPayDataManager.INSTANCE.getCoinExchangeRate() < 0) {
        SdkPayDataManager.INSTANCE.refreshCoinRate(user.getUserid(), null);
      }
      SdkPayDataManager.INSTANCE.refreshCoinFunds(user.getUserid());
    }

    if (showAfterCallback != null) {
      showAfterCallback.run();
    }

    // Maps the ViewType to its first page. CoinsTransaction and Recommend share the
    // recommend-campaign view, and only Recommend passes a PaymentParam.
    BasePayView payView = null;
    if (type == ViewType.Other) {
      payView = OtherPaySelectCampaignView.createView(activity, param);
    } else if (type == ViewType.Product) {
      payView = OtherPayProductItemsView.createView(activity);
    } else if (type == ViewType.SdkCoin) {
      payView = OtherPayCoinsPayOnlyView.createView(activity, param);
    } else if (type == ViewType.Recommend) {
      payView = OtherPayRecommendCampaignView.createView(activity, null, param);
    } else if (type == ViewType.CoinsTransaction) {
      payView = OtherPayRecommendCampaignView.createView(activity, null, null);
    } else if (type == ViewType.Campaign) {
      payView = OtherPayRecommendAmountView.createView(activity, channelId);
    }
    // The page is added as the bottom child, and its title and back-button flag are then applied
    // to the header.
    containerView.addView((View) payView, payView.getSdkViewLayoutParams());
    updateView(payView);
  }

  public void showWithCallback(Runnable callback) {
    this.showAfterCallback = callback;
    show();
  }

  /**
   * Shows the overlay with a 50 ms fade-in and starts the spinner. The loading flag blocks back
   * presses until hideLoadingView completes.
   */
  public void showLoadingView() {
    progressView.setVisibility(View.VISIBLE);
    AlphaAnimation animation = new AlphaAnimation(0, 1);
    animation.setDuration(50);
    progressView.startAnimation(animation);
    CircularProgressBar progressBar = rootView.findViewById(ResourceUtil.getId("progress_bar"));
    progressBar.start();
    isProgressLoading = true;
  }

  /**
   * Waits 100 ms, then fades out over 50 ms. The view becomes GONE only when the animation ends,
   * and the loading flag is cleared when the fade starts.
   */
  public void hideLoadingView() {
    progressView.postDelayed(new Runnable() {
      @Override
      public void run() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(50);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            progressView.setVisibility(View.GONE);
          }
        });
        progressView.startAnimation(animation);
        CircularProgressBar progressBar = rootView.findViewById(ResourceUtil.getId("progress_bar"));
        progressBar.stop();
        isProgressLoading = false;
      }
    }, 100);
  }

  private View rootView;
  private ImageView closeImage;

  /**
   * Does nothing if called before onCreate has created containerView.
   */
  public void addBasePayView(View view) {
    if (null != containerView) {
      SdkPayViewManager.addBasePayView(containerView, view);
    }
  }

  /**
   * Called whenever the visible page changes, so the header matches that page.
   */
  public void updateView(BasePayView v) {
    updateViewTitle(v.getViewTitle());
    updateViewBack(v.isShowBackBtn());
  }

  private void updateViewBack(boolean isShowBackBtn) {
    if (isShowBackBtn) {
      backImage.setVisibility(View.VISIBLE);
    } else {
      backImage.setVisibility(View.GONE);
    }
  }

  /**
   * A null title hides the header text. An empty title leaves the current text and visibility
   * unchanged.
   */
  private void updateViewTitle(CharSequence title) {
    if (title == null) {
      viewTitle.setVisibility(View.GONE);
    } else {
      if (title.length() > 0) {
        viewTitle.setText(title);
        viewTitle.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Destroys the view manager when the dialog stops; dismiss does the same.
    SdkPayViewManager.destroy();
  }

  @Override
  public void dismiss() {
    // Sends socket data whose id field is 8 before tearing down the view manager and closing.
    JSONObject data = new JSONObject();
    try {
      data.put("id", 8);
    } catch (JSONException e) {
    }
    PushService.sendSocketData(this.getOwnerActivity(), 10009, data);
    SdkPayViewManager.destroy();
    super.dismiss();
  }

  /**
   * ACTION_DOWN and other non-UP actions go first to the window and fall back to the dialog. On
   * ACTION_UP, a vertical move above 5 px counts as a drag and skips the keyboard check. For
   * example, down at y=100 and up at y=103 is a tap.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean handled = true;
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      touchY = ev.getY();
    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
      if (Math.abs(ev.getY() - touchY) > 5) {
        return super.dispatchTouchEvent(ev);
      }
      View focusView = getCurrentFocus();
      // On a tap outside every EditText, the keyboard is hidden from the focused view. A tap
      // inside an EditText keeps it open.
      if (shouldHandleEvent(ev)) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focusView != null && imm != null) {
          imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
      }
      return super.dispatchTouchEvent(ev);
    }
    if (!getWindow().superDispatchTouchEvent(ev)) {
      handled = super.dispatchTouchEvent(ev);
    }
    return handled;
  }

  protected void hideSoftInput(Context context) {
    try {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (getCurrentFocus() != null) {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    } catch (Exception e) {
    }
  }


  public boolean shouldHandleEvent(MotionEvent ev) {
    return !isTouchEditText((ViewGroup) rootView, ev);
  }

  /**
   * Walks the view tree depth-first and tests each EditText's window bounds with strict
   * inequalities, so a touch exactly on an edge does not count. For example, an EditText at
   * (20,300) sized 200x40 contains (50,320). Any exception ends the search with false.
   */
  private boolean isTouchEditText(ViewGroup group, MotionEvent ev) {
    try {
      for (int i = 0; i < group.getChildCount(); i++) {
        View v = group.getChildAt(i);
        if (v instanceof ViewGroup) {
          if (isTouchEditText((ViewGroup) v, ev)) {
            return true;
          }
        } else {
          if (v instanceof EditText) {
            int[] point = new int[2];
            v.getLocationInWindow(point);
            int left = point[0];
            int top = point[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
              return true;
            }
          }
        }
      }
    } catch (Exception e) {

    }
    return false;
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the loading overlay is up.
    if (isProgressLoading) {
      return;
    }
    // The last child is the top page. If it intercepts back, it navigates internally. Otherwise
    // the view manager pops a page, and the dialog closes only when nothing was popped.
    if (((BasePayView) containerView.getChildAt(containerView.getChildCount() - 1)).interceptOnBackEvent()) {
      ((BasePayView) containerView.getChildAt(containerView.getChildCount() - 1)).doViewGoBack();
    } else {
      if (!SdkPayViewManager.doViewBackPressed(containerView)) {
        super.onBackPressed();
      }
    }
  }

  /**
   * Matching pages are collected first and removed afterwards, because removing while indexing
   * would shift later children and skip some of them.
   */
  public void removeAllCoinsChargeView() {
    View[] views = new View[containerView.getChildCount()];
    for (int i = 0; i < containerView.getChildCount(); i++) {
      View v = containerView.getChildAt(i);
      if (v instanceof BasePayView) {
        if (((BasePayView) v).isCoinsChargeView()) {
          views[i] = v;
        }
      }
    }

    for (View view : views) {
      if (view != null) {
        containerView.removeView(view);
      }
    }
  }
}
