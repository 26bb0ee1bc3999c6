/*
 * Static entry points that choose which payment dialog or page to open from Config flags and
 * SdkPayDataManager's recommend-charge check. Methods that open a dialog take the activity from
 * BralaRoSDK and return silently when the SDK or its activity is null. Before some dialogs open, a
 * socket message carrying the SKU is sent under a code, and the same code becomes the dialog's
 * statistics id.
 */
package com.norretro.pay;

import android.app.Activity;
import android.content.Context;

import com.norretro.pay.view.BasePayRelativeLayout;
import com.norretro.pay.view.OtherPayCoinsPayOnlyView;
import com.norretro.pay.view.OtherPayCoinsPayWithOtherView;
import com.norretro.pay.view.OtherPayRecommendCampaignView;
import com.norretro.pay.view.PayEntity;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.common.Config;
import com.bralaro.define.PaymentParam;
import com.bralaro.sdks.game.BralaRoSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面辅助类
 */
public class SdkPayOpenHelper {
  public static void openPayProductDialog(int statisticsId) {
    if (BralaRoSDK.getInstance() == null) {
      return;
    }
    if (BralaRoSDK.getInstance().getActivity() == null) {
      return;
    }
    SdkPayDialog.newProductDialog(BralaRoSDK.getInstance().getActivity(), statisticsId).show();
  }

  /**
   * Private, so it is reached only through the recommend branches in this class.
   */
  private static void openRecommendPayDialog(PaymentParam param, int statisticsId) {
    if (BralaRoSDK.getInstance() == null) {
      return;
    }
    if (BralaRoSDK.getInstance().getActivity() == null) {
      return;
    }
    SdkPayDialog.newRecommendPayDialog(BralaRoSDK.getInstance().getActivity(), param, statisticsId).show();
  }

  private static void openOtherPayDialog(PaymentParam param) {
    if (BralaRoSDK.getInstance() == null) {
      return;
    }
    Activity activity = BralaRoSDK.getInstance().getActivity();
    if (activity == null) {
      return;
    }

    // The direct third-party dialogs are used only when payType is 3, third-party payment is on
    // and coins are off. Every other combination opens SdkPayTypeSelectDialog.
    boolean isOpenCoins = Config.isOpenCoins == 1;
    if (Config.payType == 3
      && Config.isOpenThirdPartyPayment == 1
      && !isOpenCoins) {
      if (SdkPayDataManager.INSTANCE.isRecommendCharge(activity)) {
        JSONObject data = new JSONObject();
        try {
          data.put("id", 2);
          // param.getSku() is read here, so this path needs a non-null param.
          data.put("str1", param.getSku());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        PushService.sendSocketData(activity, 13512, data);
        openRecommendPayDialog(param, 13512);
      } else {
        JSONObject data = new JSONObject();
        try {
          data.put("id", 2);
          data.put("str1", param.getSku());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        PushService.sendSocketData(activity, 13506, data);
        SdkPayDialog.newOtherDialog(activity, param, 13506).show();
      }
    } else {
      new SdkPayTypeSelectDialog(BralaRoSDK.getInstance().getActivity(), param).show();
    }
  }

  public static void openPaymentParamDialog(Context ctx, PaymentParam param) {
    // The recommend-charge check comes first, and openOtherPayDialog runs only when it is false.
    if (SdkPayDataManager.INSTANCE.isRecommendCharge(ctx)) {
      JSONObject data = new JSONObject();
      try {
        data.put("id", 2);
        data.put("str1", param.getSku());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      PushService.sendSocketData(ctx, 13512, data);
      openRecommendPayDialog(param, 13512);
      return;
    }
    openOtherPayDialog(param);
  }

  public static void openCoinsTransactionDialog(int statisticsId) {
    if (BralaRoSDK.getInstance() == null) {
      return;
    }
    Activity activity = BralaRoSDK.getInstance().getActivity();
    if (activity == null) {
      return;
    }
    // With recommend charge on, the CoinsTransaction dialog opens. Otherwise an Other dialog opens
    // with no PaymentParam.
    if (SdkPayDataManager.INSTANCE.isRecommendCharge(activity)) {
      SdkPayDialog.newSdkCoinsTransactionDialog(BralaRoSDK.getInstance().getActivity(), statisticsId).show();
      return;
    }
    SdkPayDialog.newOtherDialog(activity, null, statisticsId).show();
  }

  private static void startView(BasePayRelativeLayout basePayView) {
    SdkPayViewManager.doAddView(basePayView);
  }

  /**
   * Pushes a page onto the open dialog through SdkPayViewManager rather than opening a new dialog.
   * Priority is recommend view, then coins with third-party payment, then coins only.
   */
  public static void addPayCampaignView(Context ctx, PayEntity.PayProduct pp, PaymentParam param) {
    if (SdkPayDataManager.INSTANCE.isRecommendCharge(ctx)) {
      startView(OtherPayRecommendCampaignView.createView(ctx, pp, param));
    } else {
      if (Config.isOpenThirdPartyPayment == 1) {
        startView(OtherPayCoinsPayWithOtherView.createView(ctx, pp, param));
      } else {
        startView(OtherPayCoinsPayOnlyView.createView(ctx, param));
      }
    }
  }

  /**
   * recommendId becomes the dialog's channelId and selects the Campaign page.
   */
  public static void openPayCampaignDialog(int recommendId, int statisticsId) {
    if (BralaRoSDK.getInstance() == null) {
      return;
    }
    Activity activity = BralaRoSDK.getInstance().getActivity();

    if (BralaRoSDK.getInstance().getActivity() == null) {
      return;
    }
    SdkPayDialog.newSdkCampaignPayDialog(activity, recommendId, statisticsId).show();
  }
}
