/*
 * Lets the user pay for a product with in-app coins or, in coin-charge mode, pick a payment
 * channel to top up coins. onCreate reads the current user and coin balance, resolves the product
 * (fetching the product list when none was given), and shows either the coin-payment panel or the
 * coin-exchange panel. It then fills the campaign adapter, either with the GooglePlay entry alone
 * or from a hot-channels request. A coin payment runs from the confirm dialog to requestOrder,
 * then through requestDidSuccess to coinsPay, and its result updates the stored balance. payParam,
 * payProduct, coins and adapter are shared across these steps, and createView sets payParam and
 * payProduct before onCreate reads them.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norretro.pay.PayBtnDrawable;
import com.norretro.pay.SdkCoinsPayCommitDialog;
import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayViewManager;
import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.PaymentParam;
import com.bralaro.payment.BralaRoIAB;
import com.bralaro.util.AppUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPayRecommendCampaignView extends BasePayRelativeLayout {


    /**
     * Current user, read in onCreate and used for request parameters and for building a
     * PaymentParam.
     */
    private MobUser user;
    /**
     * Null until known; initProduct fetches the product list when this is null.
     */
    private PayEntity.PayProduct payProduct;
    /**
     * When both the list and the grid exist, the grid's adapter replaces the list's here, so later
     * data goes only to the grid.
     */
    private RCampaignListAdapter adapter;
    private ListView campaignList;
    private BasePayRelativeLayout container;
    private GridView campaignGrid;
    /**
     * Cached coin balance from the last coinFundsInit; the confirm callback compares it with the
     * product's coin price.
     */
    private int coins;


    public OtherPayRecommendCampaignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OtherPayRecommendCampaignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherPayRecommendCampaignView(Context context) {
        super(context);
    }

    @Override
    public CharSequence getViewTitle() {
        // The title can be asked for before the product is resolved, so an empty title is returned
        // until then.
        if (payParam == null || payProduct == null) return "";
        return payParam.isCoinsCharge() ?
                findString("vsgm_pay_v_coins_top_up") :
                payProduct.quantity + payProduct.gold_name;
    }

    @Override
    public Object getClassTag() {
        // Appends "true" or "false", so coin-charge and coin-pay instances of this view get
        // different tags.
        return super.getClassTag().toString() + payParam.isCoinsCharge();
    }

    /**
     * Copies the balance from the data manager into coins and into both balance labels; either
     * label may be absent from the layout, hence the null checks.
     */
    private void coinFundsInit() {
        coins = SdkPayDataManager.INSTANCE.getCoinFunds();
        TextView coinsCountText = (TextView) findViewById("coins_count_text");
        TextView sCoinsCountText = (TextView) findViewById("s_coins_count_text");

        if (coinsCountText != null) {
            coinsCountText.setText("" + coins);
        }
        if (sCoinsCountText != null) {
            sCoinsCountText.setText("" + coins);
        }
    }

    /**
     * Works on a copy so this view's payParam keeps its mode; the charge flag is 1 when isActive
     * and 2 otherwise, and a new view is started with it.
     */
    private void turnToCoinsChargeView(boolean isActive) {
        PaymentParam p = payParam.copyParam();
        p.setCoinsCharge(isActive ? 1 : 2);
        startView(createView(getContext(), payProduct, p));
    }

    /**
     * Refreshes the balance at once and again after 1000 ms, so a balance that changes shortly
     * after returning is still shown.
     */
    @Override
    public void onReturn() {
        coinFundsInit();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                coinFundsInit();
            }
        }, 1000);
    }

    /**
     * Runs in two passes: with no product it requests the list, and the callback resolves a
     * product and calls this method again, which then takes the else branch to build a panel.
     */
    private void initProduct(MobUser user) {
        if (payProduct == null) {
            SdkHttpRequest request = SdkPayDataManager.INSTANCE.refreshProductList(user, new SdkPayDataManager.ProductListCallback() {
                @Override
                public void onProducts(SdkHttpRequest request, List<PayEntity.PayProduct> list) {
                    hideLoadingView();
                    if (list != null) {
                        if (list.size() == 0) {
                            LogUtil.printHTTP("product list size == 0");
                        } else {
                            if (payParam != null) {
                                // The product is looked up by the param's amount; if none matches,
                                // payProduct stays null and no panel is built.
                                payProduct = SdkPayDataManager.INSTANCE.getProduct(payParam.getAmount());
                            } else {
                                //自行创建payParam
                                payProduct = list.get(0);
                                payParam = createPaymentParam(payProduct);
                                payParam.setCoinsCharge(1);
                            }
                            if (payProduct != null) {
                                initProduct(OtherPayRecommendCampaignView.this.user);
                            }
                        }
                    } else {
                        showDataLoadFailView(request);
                    }
                }
            });
            // The loading view is shown only when a request was actually issued.
            if (request != null) {
                showLoadingView();
            }
        } else {
            // A missing param is treated like coin-charge mode and shows the exchange panel.
            if (payParam == null || payParam.isCoinsCharge()) {
                initCoinsTransaction();  //显示V币转换界面
            } else {
                sendPayStatistics(2, payProduct.product_id);
                initCoinsPay(); //显示V币支付界面
            }
        }
        // Runs on both branches, including before the async product list arrives.
        SdkPayViewManager.updateBaseView(this);
    }


    @Override
    void showCustomToast(String msg, int backgroundColor) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the coin-payment panel, or hides both panels when coins are turned off for the user.
     */
    private void initCoinsPay() {
        if (!MobUserManager.getInstance().isOpenCoins()) {
            findViewById("coins_pay_layout").setVisibility(GONE);
            findViewById("coins_transaction_layout").setVisibility(GONE);
        } else {
            findViewById("coins_pay_layout").setVisibility(VISIBLE);
            findViewById("coins_transaction_layout").setVisibility(GONE);
            TextView getCoinsBtn = (TextView) findViewById("get_coins_btn");
            getCoinsBtn.setText(Html.fromHtml("<u>" + findString("vsgm_pay_get_v_coins") + "</u>"));
            getCoinsBtn.setOnClickListener(new BaseOnClickListener() {
                @Override
                public void onBaseClick(View v) {
                    sendPayStatistics(3, null);
                    turnToCoinsChargeView(true);
                }
            });

            TextView amountText = (TextView) findViewById("amount_product_text");
            TextView extraText = (TextView) findViewById("extra_text");
            TextView coinsPayBtn = (TextView) findViewById("coins_pay_btn");
            // For coins_quantity "100", amount "0.99" and currency "USD" this gives "100" + coin
            // label + "(0.99USD)"; the colour span covers everything before "(".
            String amountStr = new StringBuilder().append(payProduct.coins_quantity).append(findString("vsgm_v_coins"))
                    .append("(").append(payProduct.amount).append(payProduct.currency_code).append(")").toString();
            SpannableString amountSpan = new SpannableString(amountStr);
            int index = amountStr.indexOf("(");
            amountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#d78406")), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountText.setText(amountSpan);

            coinsPayBtn.setOnClickListener(new BaseOnClickListener() {
                @Override
                public void onBaseClick(View v) {
                    sendPayStatistics(4, null);
                    // coins_quantity is parsed as an integer coin price for the confirm dialog.
                    final int coinsNeeded = Integer.parseInt(payProduct.coins_quantity);
                    SdkCoinsPayCommitDialog.showCommitDialog(coinsNeeded, getViewTitle().toString(), new Runnable() {
                        @Override
                        public void run() {
                            // Uses the cached balance; enough coins start the order request,
                            // otherwise the shortage is reported and the charge view opens with
                            // flag 2.
                            if (coins >= coinsNeeded) {
                                requestOrder();
                            } else {
                                sendPayStatistics(404, null);
                                showCustomToast(findString("vsgm_pay_v_coins_lack"), Color.RED);
                                turnToCoinsChargeView(false);
                            }
                        }
                    });
                }
            });
            TextView coinsPayBtnRate = (TextView) findViewById("coins_pay_btn_rate");
            int quantity = Integer.parseInt(payProduct.quantity);
            float price = Float.parseFloat(payProduct.amount);
            // Bonus units are the quantity times the rate for this price, truncated: quantity 50
            // at rate 0.05 gives 2.5, shown as 2.
            int extraCoins = (int) (quantity * SdkPayDataManager.INSTANCE.getCoinsAddRate(price));
            if (extraCoins > 0) {
                String extraStr = getResources().getString(findStringId("vsgm_pay_v_coins_pay_extra"), extraCoins + payProduct.gold_name);
                extraText.setText(extraStr);
                String coinsPayBtnStr = findString("vsgm_pay_with_v_coins");
                SpannableString payBtnText = new SpannableString(new StringBuilder().append(coinsPayBtnStr)
                        .append("\n(").append(extraStr).append(")").toString());
                // Size and bold spans cover only the label, so the bonus line after the newline
                // keeps the default style.
                int labelLength = coinsPayBtnStr.length();
                payBtnText.setSpan(new AbsoluteSizeSpan(15, true), 0, labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                payBtnText.setSpan(new StyleSpan(Typeface.BOLD), 0, labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                coinsPayBtn.setText(payBtnText);
                coinsPayBtnRate.setVisibility(View.VISIBLE);
            } else {
                // With no bonus, the button gets the same bold 15dp look through the view itself
                // instead of spans.
                coinsPayBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                coinsPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                extraText.setVisibility(View.GONE);
                coinsPayBtnRate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the exchange rate as "1" + currency + "=" + rate + coin label; also called again once
     * a missing rate has been fetched.
     */
    private void initCoinsTransaction() {
        findViewById("coins_pay_layout").setVisibility(GONE);
        findViewById("coins_transaction_layout").setVisibility(VISIBLE);
        TextView coinsRateText = (TextView) findViewById("coins_rate_text");
        coinsRateText.setText("1" + SdkPayDataManager.INSTANCE.getCoinRateCurrency() + "="
                + SdkPayDataManager.INSTANCE.getCoinExchangeRate() + findString("vsgm_v_coins"));
    }

    @Override
    public void onCreate() {
        // The user is read first because initProduct, the channel request and the rate refresh all
        // use it.
        user = MobUserManager.getInstance().getCurrentUser();

        // Sets coins before any panel or confirm dialog can read it.
        coinFundsInit();

        initProduct(user);

        container = (BasePayRelativeLayout) findViewById("pay_container");
        campaignList = (ListView) findViewById("campaign_list");

        if (campaignList != null) {
            adapter = new RCampaignListAdapter();
            campaignList.setAdapter(adapter);
        }

        //网格适配器
        campaignGrid = (GridView) findViewById("campaign_grid");
        if (campaignGrid != null) {
            adapter = new RCampaignListAdapter();
            campaignGrid.setAdapter(adapter);
        }

        // With third-party payment off and not in coin-charge mode, addData(null) adds only the
        // GooglePlay entry, with no network call; otherwise hot channels are requested and handled
        // in the last branch of requestDidSuccess.
        if (Config.isOpenThirdPartyPayment != 1 && (payParam == null || !payParam.isCoinsCharge())) {
            adapter.addData(null);
        } else {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("account", user.getUserid());
            params.put("releasePlatform", AppUtil.getReleasePlatform());

            SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/pay/channelsHot", params);
            request.setFlagKey("signature");
            requestApiWithFailView(request);
        }

        // A negative rate is treated as not yet loaded; once it is fetched, the exchange panel is
        // rebuilt.
        if (SdkPayDataManager.INSTANCE.getCoinExchangeRate() < 0) {
            SdkPayDataManager.INSTANCE.refreshCoinRate(user.getUserid(), new SdkPayDataManager.CoinsExchangeCallback() {
                @Override
                public void onCallback() {
                    initCoinsTransaction();
                }
            });
        }
    }

    /**
     * Returns null when there is no user; the product name is quantity plus gold_name, and the
     * price is parsed from the amount string.
     */
    private PaymentParam createPaymentParam(PayEntity.PayProduct pp) {
        PaymentParam param = null;

        if (user != null) {
            float price = Float.parseFloat(pp.amount);
            param = new PaymentParam(user.getServerId(), user.getServerName(), user.getUserid(), user.getRoleId(), user.getRoleName(),
                    pp.product_id, String.valueOf(pp.quantity) + pp.gold_name, price, pp.currency_code, "");
        }

        return param;
    }

    private void requestOrder() {
        if (payParam != null) {
            Hashtable<String, String> param = new Hashtable<>();
            // The request time is sent in whole seconds.
            String time = new StringBuilder().append(System.currentTimeMillis() / 1000).toString();
            param.put("serverId", payParam.getServerId());
            param.put("account", payParam.getAccount());
            param.put("roleId", payParam.getRoleId());
            param.put("extra", payParam.getExtra());
            param.put("time", time);
            // Its response is matched by function name in requestDidSuccess, which then calls
            // coinsPay with the order id.
            SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayHost(), WebAPI.GET_ORDER_ID, param);
            requestApi(request);
        }
    }

    private void coinsPay(String orderId) {
        Hashtable<String, String> params = getBaseRequestParams();
        params.put("orderId", orderId);
        SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/coins/payout", params);
        // The "coinsPay" tag is how requestDidSuccess recognises this response.
        request.setFlagKey("signature").setTag("coinsPay");
        requestApi(request);
    }

    @Override
    public void requestDidSuccess(HttpRequest httpRequest, String result) {
        super.requestDidSuccess(httpRequest, result);
        try {
            JSONObject json = new JSONObject(result);
            if (WebAPI.GET_ORDER_ID.equals(httpRequest.getFunction())) {
                // Code 1 carries the order id and goes straight on to payment; otherwise the
                // loading view ends and the server's "data" text is shown.
                if (1 == json.optInt("code")) {
                    String orderId = json.optString("orderId");
                    coinsPay(orderId);
                } else {
                    hideLoadingView();
                    Toast.makeText(getContext(), json.optString("data"), Toast.LENGTH_SHORT).show();
                }
            } else if ("coinsPay".equals(httpRequest.getTag())) {
                hideLoadingView();
                int status = json.optInt("status", 0);
                // On status 1 the new balance from the response is stored for its account, and the
                // dialog is closed.
                if (status == 1) {
                    sendPayStatistics(403, null);
                    JSONObject data = json.optJSONObject("data");
                    String account = data.optString("account");
                    int funds = data.optInt("funds");
                    SdkPayDataManager.INSTANCE.setUserCoins(account, funds);
                    showCustomToast(findString("vsgm_pay_v_coins_pay_success"), Color.GREEN);
                    dialogDismiss();
                } else {
                    // Code 8101 is handled like the local shortage check: a toast, then the charge
                    // view with flag 2.
                    if (json.optInt("code") == 8101) {
                        sendPayStatistics(404, null);
                        showCustomToast(findString("vsgm_pay_v_coins_lack"), Color.RED);
                        turnToCoinsChargeView(false);
                    } else {
                        Toast.makeText(getContext(), json.optString("data"), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Each key of "data" holds one campaign object, which is added in key order.
                int status = json.optInt("status", 0);
                if (status == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        Iterator<String> iter = data.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (adapter != null) {
                                adapter.addData(PayEntity.PayCampaign.fromJson(data.optJSONObject(key)));
                            }
                        }
                    }
                    //刷新
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //显示活动介绍
    private void showCampaignAmountsView(PayEntity.PayCampaign p) {
        if ("gp".equals(p.channelId)) {
            BralaRoIAB.getInstance().paymentGpIab(createPaymentParam(payProduct));
            SdkPayViewManager.dialogDismiss();
            sendPayStatistics(501, p.channelId);
        } else {
            SdkPayViewManager.addBasePayView(container, OtherPayRecommendAmountView.createView(getContext(), p, payParam));
        }
    }

    @Override
    public boolean interceptOnBackEvent() {
        // Back is taken over while the container holds more than its first child.
        return container.getChildCount() > 1;
    }

    @Override
    public boolean doViewGoBack() {
        // Pops one stacked view and reports the event as handled; otherwise the base class
        // decides.
        if (container.getChildCount() > 1) {
            SdkPayViewManager.doViewBackPressed(container);
        } else {
            return super.doViewGoBack();
        }
        return true;
    }

    /**
     * Returns null when ctx is null; the fields are set before onCreate because onCreate and
     * initProduct read them.
     */
    public static OtherPayRecommendCampaignView createView(Context ctx, PayEntity.PayProduct product, PaymentParam param) {
        OtherPayRecommendCampaignView view = null;

        if (ctx != null) {
            view = (OtherPayRecommendCampaignView) LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_r_select_campaign"), null);

            view.payParam = param;
            view.payProduct = product;

            view.onCreate();
        }

        return view;
    }

    /**
     * Holds the campaign entries for the list or grid, with a GooglePlay entry inserted ahead of
     * the first campaign when allowed.
     */
    private class RCampaignListAdapter extends BaseAdapter {

        private List<PayEntity.PayCampaign> data;
        private LayoutInflater inflater;

        RCampaignListAdapter() {
            data = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * The GooglePlay entry is added only while the list is empty, payType is not 3 and the
         * param is present and not coin-charge; a null argument can only trigger that entry.
         */
        void addData(PayEntity.PayCampaign p) {
            if (Config.payType != 3) {
                if (data.size() == 0 && payParam != null && !payParam.isCoinsCharge()) {
                    PayEntity.PayCampaign gp = new PayEntity.PayCampaign();
                    gp.name = "GooglePlay";
                    gp.channelId = "gp";
                    gp.initClickTime(getContext());
                    data.add(gp);
                }
            }
            if (p != null) {
                p.initClickTime(getContext());
                data.add(p);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Collections.sort is stable, so entries with equal click times keep their insertion
            // order.
            Collections.sort(data, new Comparator<PayEntity.PayCampaign>() {
                @Override
                public int compare(PayEntity.PayCampaign lhs, PayEntity.PayCampaign rhs) {
                    // Sorts by clickTime in descending order, so the most recently clicked channels
                    // come first. This runs on every refresh, not only when data is added.
                    return Long.compare(rhs.clickTime, lhs.clickTime);//从最可能到最不可能
                }
            });
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PayEntity.PayCampaign getItem(int position) {
            // Out-of-range positions give null, and getView then leaves the row's text unchanged.
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_r_select_campaign_item"), null, false);
            }

            Holder holder = getHolder(convertView, position);

            PayEntity.PayCampaign p = getItem(position);

            if (p != null) {
                holder.name.setText(p.name);
                // In coin-charge mode the badge shows the channel's coin rate, e.g. 0.2 becomes
                // "+20%"; a rate of 0 or less hides it while keeping its space.
                if (payParam == null || payParam.isCoinsCharge()) {
                    float rate = SdkPayDataManager.INSTANCE.getCoinsPayRate(p.channelId, 0);
                    if (rate > 0) {
                        holder.extra.setText("+" + (int) (rate * 100) + "%");
                        holder.extra.setVisibility(View.VISIBLE);
                    } else {
                        holder.extra.setVisibility(View.INVISIBLE);
                    }
                } else {
                    try{
                        long presentStart = Long.parseLong(p.presentStart);
                        // A 10-digit timestamp is read as seconds and scaled by 1000, e.g.
                        // 1000000000 becomes 1000000000000.
                        if (p.presentStart.length() == 10) presentStart *= 1000;
                        long presentExpired = Long.parseLong(p.presentExpired);
                        if (p.presentExpired.length() == 10) presentExpired *= 1000;
                        long serverTime = PushMessageManager.INSTANCE.getServerTime();
                        float rate = Float.parseFloat(p.presentRate);
                        // The bonus shows only while server time lies within the inclusive start
                        // and expiry range and the rate is positive.
                        if (serverTime >= presentStart && serverTime <= presentExpired && rate > 0) {
                            holder.extra.setText("+" + (int) (rate * 100) + "%");
                            holder.extra.setVisibility(View.VISIBLE);
                        } else {
                            holder.extra.setVisibility(View.INVISIBLE);
                        }
                    }catch (Exception e){
                        holder.extra.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return convertView;
        }

        /**
         * The holder is cached in the view's tag, and its position is reset on every bind so a
         * recycled row's click uses its current item.
         */
        private Holder getHolder(View view, int position) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view, position);
                view.setTag(holder);
            }

            holder.position = position;

            return holder;
        }

        private class Holder {
            private TextView name;
            private TextView extra;
            private int position;

            public Holder(View view, int pos) {
                name = (TextView) view.findViewById(ResourceUtil.getId("campaign_name"));
                name.setBackgroundDrawable(PayBtnDrawable.newPayBtnStateListDrawable());

                name.setOnClickListener(new BaseOnClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        // Reads the holder's current position from the adapter field and passes
                        // the result of the campaign's onClick on to showCampaignAmountsView.
                        showCampaignAmountsView(adapter.getItem(position).onClick(getContext()));
                    }
                });
                extra = (TextView) view.findViewById(ResourceUtil.getId("extra_text"));

                position = pos;
            }
        }
    }
}
