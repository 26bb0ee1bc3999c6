/*
 * Shows the third-party payment channels as a grid of icon cells, with an extra last cell that
 * opens country selection, and routes a channel click to amount selection. `createView` inflates
 * the layout, sets `payParam` and then calls `onCreate`. `onCreate` builds the grid and calls
 * `initPayInfoView`, which fills in a coin-charge `payParam` when none was given and shows either
 * the coin rate or the product price. Once any needed coin rate is loaded, `initPayInfoView` posts
 * the channel request, and `requestDidSuccess` fills the adapter from its reply. A separate
 * product-list refresh may replace the info text with the product quantity.
 */
package com.norretro.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norretro.pay.SdkPayDataManager;
import com.norretro.view.HeaderGridView;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.LogUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 第三方渠道列表 **/

@TargetApi(11)
public class OtherPaySelectCampaignView extends BasePayRelativeLayout {

    public OtherPaySelectCampaignView(Context context) {
        super(context);
    }

    public OtherPaySelectCampaignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherPaySelectCampaignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private HeaderGridView gridView;
    private GridViewAdapter adapter;

    @Override
    public String getViewTitle() {
        // Uses the coin top-up title when there is no `payParam` yet or the payment is a coin
        // charge; otherwise uses the payment-type prompt.
        return payParam == null || payParam.isCoinsCharge() ? findString("vsgm_pay_v_coins_top_up") : findString("paytype_select_msg");
    }

    @Override
    public void onCreate() {
        sendPayStatistics(5, null);

        gridView = (HeaderGridView) findViewById("pay_campaign_grid");

        // A 40dp prompt row added as a grid header; because of it, the click listener uses the
        // adapter id rather than the raw position.
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(40)));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.WHITE);
        tv.setText(findString("paytype_select_msg"));
        gridView.addHeaderView(tv);

        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);

        Configuration configuration = getResources().getConfiguration();
        // The column count also sets each cell's width in `getView`: 4 columns in portrait and 6
        // in landscape.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(4); // 竖屏显示几个
        } else {
            gridView.setNumColumns(6);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // `getItemId` returns the adapter index, so `id` indexes the adapter directly; a
                // negative id is ignored.
                if (id >= 0) {
                    PayEntity.PayCampaign campaign = adapter.getItem((int) id);
                    // A null item is the extra trailing cell that `getCount` adds one past the
                    // last campaign, for example index 3 when three campaigns are loaded.
                    if (campaign == null) {
                        // 点击了 other country
                        startView(OtherPaySelectCountryView.createView(getContext(), payParam));
                        // The status code is 504 for a product payment; for a coin charge it is
                        // 408 when `getCoinsCharge()` is 2 and 304 otherwise.
                        int statusCode = 504;
                        if (payParam.isCoinsCharge()) {
                            statusCode = payParam.getCoinsCharge() == 2 ? 408 : 304;
                        }
                        sendPayStatistics(statusCode, null);
                    } else {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("id", campaign.channelId);
                        } catch (JSONException e) {
                        }
                        startView(OtherPaySelectAmountView.createView(getContext(), payParam, campaign, null));
                    }
                }
            }
        });
        MobUser user = MobUserManager.getInstance().getCurrentUser();

        // Runs before the product refresh, so `payParam` has already been filled in when the
        // callback below reads it.
        initPayInfoView();

        SdkPayDataManager.INSTANCE.refreshProductList(user, new SdkPayDataManager.ProductListCallback() {
            @Override
            public void onProducts(SdkHttpRequest request, final List<PayEntity.PayProduct> list) {
                if (list != null) {

                    // Looks up the loaded product whose amount matches the payment amount.
                    PayEntity.PayProduct p = SdkPayDataManager.INSTANCE.getProduct(payParam.getAmount());
                    if (p != null) {
                        if (payParam != null && (!payParam.isCoinsCharge())) {
                            TextView infoText = (TextView) findViewById("pay_info_text");
                            // Only for a product payment, this replaces the description set by
                            // `initPayInfoView` with quantity plus gold name, for example "100"
                            // and "Gems" giving "100Gems".
                            infoText.setText(p.quantity + p.gold_name);

                        }

                    } else {
                        LogUtil.printHTTP("amount " + payParam.getAmount() + " not int product list");
                    }

                } else {
                    // A null list means the refresh failed, so the failure view is shown instead
                    // of product info.
                    showDataLoadFailView(request);
                }

            }
        });
    }

    /**
     * Only in coin-charge mode: writes the coin-balance label followed by the balance number and
     * colours just the number, with the span starting at the label length and ending at the string
     * end.
     */
    private void initMyCoins() {
        if (payParam.isCoinsCharge()) {
            TextView infoText = (TextView) findViewById("pay_info_text");

            String coinStr = findString("vsgm_my_v_coins");
            String numStr = String.valueOf(SdkPayDataManager.INSTANCE.getCoinFunds());
            SpannableString coinsSpan = new SpannableString(coinStr + numStr);
            coinsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#d78406")), coinStr.length(), coinsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            infoText.setTextColor(Color.parseColor("#b7b7b7"));
            infoText.setText(coinsSpan);
        }
    }

    /**
     * Fills the header info. When `payParam` is null it first builds a coin-charge `payParam` for
     * the current user. In coin mode, if the exchange rate is not yet known (0 or less), it
     * requests the rate and returns early; the callback calls this method again, so the channel
     * request at the end is sent only once a rate exists.
     */
    private void initPayInfoView() {

        TextView infoText = (TextView) findViewById("pay_info_text");
        TextView amountText = (TextView) findViewById("pay_amount_text");
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (payParam == null) {
            MobUser user = MobUserManager.getInstance().getCurrentUser();
            // Role and server come from the current user; amount is 0 and the currency is the
            // coin-rate currency.
            payParam = new PaymentParam(user.getServerId(), user.getServerName(), user.getUserid(), user.getRoleId(), user.getRoleName(), "", "", 0, SdkPayDataManager.INSTANCE.getCoinRateCurrency(), "");
            payParam.setCoinsCharge(1); //默认选中虚拟币
        }

        if (payParam.isCoinsCharge()) {

            if (SdkPayDataManager.INSTANCE.getCoinExchangeRate() <= 0) {
                MobUser user = MobUserManager.getInstance().getCurrentUser();
                SdkPayDataManager.INSTANCE.refreshCoinRate(user.getUserid(), new SdkPayDataManager.CoinsExchangeCallback() {
                    @Override
                    public void onCallback() {
                        initPayInfoView();
                    }
                });
                return;
            }


            initMyCoins();
            // Shows one unit of currency against its coin value, for example currency "USD" and
            // rate 100 giving "1USD=100" plus the coin label.
            amountText.setText("1" + SdkPayDataManager.INSTANCE.getCoinRateCurrency() + "=" + SdkPayDataManager.INSTANCE.getCoinExchangeRate() + findString("vsgm_v_coins"));
        } else {
            infoText.setText(payParam.getProductDescription());
            amountText.setText(payParam.getAmount() + payParam.getCurrency());
        }

        // `requestDidSuccess` below reads a reply of the form {status, data: {key: campaign
        // object}}.
        SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/pay/channelsByIp", getBaseRequestParams());
        request.setFlagKey("signature");
        requestApiWithFailView(request);
    }

    @Override
    public void onReturn() {
        super.onReturn();

        // Refreshes the coin balance on coming back to this view, since a payment made on a later
        // screen may have changed it.
        initMyCoins();
    }

    @Override
    void showCustomToast(String tips, int location) {
        // Ignores `location` and always shows a short standard toast.
        Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestDidSuccess(HttpRequest httpRequest, String result) {
        super.requestDidSuccess(httpRequest, result);

        try {
            JSONObject json = new JSONObject(result);
            // A missing status counts as 0; only status 1 adds channels.
            int status = json.optInt("status", 0);
            if (status == 1) {
                // A missing or non-object "data" throws here, into the JSONException catch.
                JSONObject data = json.getJSONObject("data");
                // Each value under `data` becomes one campaign, in key-iteration order; a value
                // that is not an object goes through `fromJson` as null and is added as a null
                // entry.
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (adapter != null) {
                        adapter.addData(PayEntity.PayCampaign.fromJson(data.optJSONObject(key)));
                    }
                }
                // Redraws the grid with the new count, which is the campaign count plus the extra
                // country cell.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Animation getStartAnimation(Animation.AnimationListener animationListener) {
        return null;
    }

    /**
     * Returns null for a null context. `payParam` is assigned before `onCreate` because `onCreate`
     * and `initPayInfoView` read it.
     */
    public static OtherPaySelectCampaignView createView(Context ctx, PaymentParam param) {
        OtherPaySelectCampaignView view = null;
        if (ctx != null) {
            view = (OtherPaySelectCampaignView) LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_select_campaign"), null);
            view.payParam = param;
            view.onCreate();
        }

        return view;
    }

    /**
     * Backs the grid with the loaded campaigns in arrival order; entries are only added, never
     * removed.
     */
    public class GridViewAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<PayEntity.PayCampaign> data;

        public GridViewAdapter() {
            data = new ArrayList<PayEntity.PayCampaign>();
            inflater = LayoutInflater.from(getContext());
        }

        void addData(PayEntity.PayCampaign p) {
            data.add(p);
        }

        @Override
        public int getCount() {
            // With no campaigns the grid stays empty, even without the extra country cell;
            // otherwise one extra cell is added, so 3 campaigns give 4 cells.
            return data.size() == 0 ? 0 : data.size() + 1;
        }

        @Override
        public PayEntity.PayCampaign getItem(int position) {
            // Any position at or past the list size maps to null, which the click listener and
            // `getView` treat as the other-country cell.
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Id equals position, which the click listener relies on to call `getItem`.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_select_campaign_item"), null, false);
                // Splits the grid width into equal columns after 8dp gaps between them. For
                // example, a width of 1000px, 4 columns and an 8dp gap of 16px give (1000 -
                // 3*16)/4 = 238px wide cells that are 30dp taller than wide. The size is set only
                // when a cell is inflated; recycled cells keep it.
                int columnWidth = ((gridView.getWidth() - ((gridView.getNumColumns() - 1) * dip2px(8))) / gridView.getNumColumns());
                convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth + dip2px(30)));
            }

            Holder holder = getHolder(convertView, position);

            PayEntity.PayCampaign campaign = getItem(position);
            if (campaign != null) {
                Picasso.with(getContext()).load(campaign.iconBig).placeholder(
                        ResourceUtil.getDrawableId("vsgm_tony_imagepicker_default_bg")).into(holder.image);
                holder.name.setText(campaign.name);
                // In coin mode the badge shows the channel's coin pay rate as a percentage, for
                // example 0.15 giving "+15%", and is hidden when the rate is 0 or less.
                if (payParam == null || payParam.isCoinsCharge()) {
                    float coinsPayRate = SdkPayDataManager.INSTANCE.getCoinsPayRate(campaign.channelId, 0);
                    if (coinsPayRate > 0) {
                        holder.rate.setText("+" + (int) (coinsPayRate * 100) + "%");
                        holder.rate.setVisibility(View.VISIBLE);
                    } else {
                        holder.rate.setVisibility(View.INVISIBLE);
                    }
                } else {
                    try {
                        // A 10-digit timestamp is taken as seconds and multiplied by 1000; any
                        // other length is used as milliseconds.
                        long startTime = Long.parseLong(campaign.presentStart);
                        startTime = campaign.presentStart.length() == 10 ? startTime * 1000 : startTime;
                        long endTime = Long.parseLong(campaign.presentExpired);
                        endTime = campaign.presentExpired.length() == 10 ? endTime * 1000 : endTime;
                        long curTime = PushMessageManager.INSTANCE.getServerTime();
                        float rate = Float.parseFloat(campaign.presentRate);
                        // The bonus shows only while server time is within start..end (both
                        // inclusive) and the rate is positive.
                        if (curTime >= startTime && curTime <= endTime && rate > 0) {
                            holder.rate.setText("+" + (int) (rate * 100) + "%");
                            holder.rate.setVisibility(View.VISIBLE);
                        } else {
                            holder.rate.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        holder.rate.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                // other country
                holder.name.setText(findStringId("vsgm_pay_other_country"));
                holder.rate.setVisibility(View.INVISIBLE);
                // Loads the bundled other-country icon by resource id rather than by URL.
                Picasso.with(getContext()).load(ResourceUtil.getDrawableId("vsgm_tony_icon_pay_other_country")).placeholder(
                        ResourceUtil.getDrawableId("vsgm_tony_imagepicker_default_bg")).into(holder.image);
            }
            return convertView;
        }

        /**
         * Reuses the `Holder` stored in the view's tag so the child lookups run once per inflated
         * view; the position is refreshed on every bind.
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

            private ImageView image;
            private TextView name;
            private TextView rate;
            private int position;

            public Holder(View view, int pos) {
                image = (ImageView) view.findViewById(ResourceUtil.getId("campaign_image"));
                name = (TextView) view.findViewById(ResourceUtil.getId("campaign_name"));
                rate = (TextView) view.findViewById(ResourceUtil.getId("campaign_rate_text"));
                position = pos;
            }

        }
    }
}
