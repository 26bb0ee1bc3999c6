/*
 * Lets the player pick a payment method for one PaymentParam and hands it to the matching flow.
 * Config flags decide which options appear: payType 3 hides radio_google, isOpenThirdPartyPayment
 * shows radio_other, and isOpenCoins shows radio_coins and makes it the default. selectType
 * follows the checked radio button. The next button passes it to openPayViewByType, which opens
 * the chosen flow and then closes this dialog. onCreate also starts a coin exchange rate refresh
 * when no rate is loaded yet.
 */
package com.norretro.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.PaySelectRadioButton;
import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.define.PaymentParam;
import com.bralaro.payment.BralaRoIAB;
import com.bralaro.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayTypeSelectDialog extends Dialog {

    private PaymentParam paymentParam;
    /**
     * 0 is radio_google, 1 is radio_other, 2 is radio_coins. It stays 0 unless coins are enabled
     * or the player picks another option.
     */
    private int selectType = 0;

    public SdkPayTypeSelectDialog(Activity activity, PaymentParam paymentParam) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setOwnerActivity(activity);
        this.paymentParam = paymentParam;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                ResourceUtil.getLayoutId("vsgm_tony_pay_type_select"), null);
        setContentView(view);
        initView();
        //update exchange rate
        MobUser user = MobUserManager.getInstance().getCurrentUser();
        if(user != null) {
            // A negative rate is taken as not loaded yet; the refresh passes a null callback.
            if(SdkPayDataManager.INSTANCE.getCoinExchangeRate() < 0) {
                SdkPayDataManager.INSTANCE.refreshCoinRate(user.getUserid(), null);
            }
        }
    }

    private void initView() {
        // Only the value 1 turns a flag on; any other value counts as off.
        boolean openCoins = Config.isOpenCoins == 1;
        boolean openThirdKey = Config.isOpenThirdPartyPayment == 1;

        if(Config.payType == 3) {
            //隐藏google play支付
            View gpPayType = findViewById(ResourceUtil.getId("radio_google"));
            gpPayType.setVisibility(View.GONE);
        }

        if(openThirdKey) {
            PaySelectRadioButton radioButton = (PaySelectRadioButton)findViewById(ResourceUtil.getId("radio_other"));
            radioButton.setVisibility(View.VISIBLE);
        } else {
            View radioButton = findViewById(ResourceUtil.getId("radio_other"));
            radioButton.setVisibility(View.GONE);
        }

        if(openCoins) {
            PaySelectRadioButton radioButton = (PaySelectRadioButton)findViewById(ResourceUtil.getId("radio_coins"));
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setNew(true);
            // With coins enabled, coins become the preselected option.
            selectType = 2;
        } else {
            View radioButton = findViewById(ResourceUtil.getId("radio_coins"));
            radioButton.setVisibility(View.GONE);
        }


        findViewById(ResourceUtil.getId("btn_pay_type_close")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });

        findViewById(ResourceUtil.getId("btn_pay_type_next")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                openPayViewByType(selectType);
            }
        });
        initCoinsRate();

        RadioGroup radioGroup = (RadioGroup) findViewById(ResourceUtil.getId("pay_type_group"));
        // Checks the radio button that matches the preselected selectType; 2 and any other value
        // fall to coins.
        switch (selectType) {
            case 0:
                radioGroup.check(ResourceUtil.getId("radio_google"));
                break;
            case 1:
                radioGroup.check(ResourceUtil.getId("radio_other"));
                break;
            default:
                radioGroup.check(ResourceUtil.getId("radio_coins"));
                break;
        }
        // Registered after the initial check, so that call does not run it. Any checked id other
        // than radio_google or radio_other maps to 2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ResourceUtil.getId("radio_google") == checkedId) {
                    selectType = 0;
                } else if (ResourceUtil.getId("radio_other") == checkedId) {
                    selectType = 1;
                } else {
                    selectType = 2;
                }
            }
        });
    }

    /**
     * Shows the coin bonus as a whole percentage, truncated: a rate of 0.155 shows 15. A rate of
     * zero or less hides the text but keeps its space in the layout (INVISIBLE).
     */
    private void initCoinsRate() {
        boolean openCoins = Config.isOpenCoins == 1;
        if (openCoins) {
            TextView text = (TextView) findViewById(ResourceUtil.getId("coins_rate_text"));
            float rate = SdkPayDataManager.INSTANCE.getCoinsAddRate(paymentParam.getAmount());
            if (rate > 0) {
                text.setText(getContext().getResources()
                        .getString(ResourceUtil.getStringId("vsgm_pay_select_type_coins_rate"), ((int)(rate * 100))));
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flows started in openPayViewByType read paymentParam before this runs, which is why
        // dismiss comes last there.
        paymentParam = null;
    }

    /**
     * Option 0 goes straight to BralaRoIAB with no statistics message. Options 1 and 2 each send
     * one message under their own number and pass that same number on to the SdkPayDialog they
     * open.
     */
    private void openPayViewByType(int selectType) {
        switch (selectType) {
            case 0: //google
                BralaRoIAB.getInstance().paymentGpIab(getOwnerActivity(), paymentParam);
                break;
            case 1: //other
                JSONObject other = new JSONObject();
                try {
                    other.put("id", 2);
                    other.put("str1", paymentParam.getSku());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PushService.sendSocketData(getOwnerActivity(), 13506, other);
                SdkPayDialog.newOtherDialog(getOwnerActivity(), paymentParam, 13506)
                        .show();
                break;
            case 2: //coins
            // Any value outside 0 and 1 is handled as coins.
            default:
                JSONObject coins = new JSONObject();
                try {
                    coins.put("id", 2);
                    coins.put("str1", paymentParam.getSku());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PushService.sendSocketData(getOwnerActivity(), 13505, coins);
                SdkPayDialog.newSdkCoinsPayDialog(getOwnerActivity(), paymentParam, 13505)
                        .show();
                break;
        }

        dismiss();
    }
}
