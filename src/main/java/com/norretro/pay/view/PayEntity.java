/*
 * Holds the payment data objects parsed from server JSON: campaigns, products, coin pay rates,
 * amounts and countries. Each parser reads fields with `optString`, so a missing key becomes an
 * empty string rather than null. All `fromJson` methods return null for null input except
 * `PayCountry`'s. `PayCampaign` also saves and loads a last-click time per channel in
 * SharedPreferences.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.common.Config;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEntity {

    public static class PayCampaign {

        /**
         * -1 means not yet loaded from preferences; after loading, 0 means no click was ever
         * recorded.
         */
        long clickTime = -1;

        public PayCampaign initClickTime(Context ctx){
            if(clickTime < 0) {
                // The preferences file name includes the test-mode flag, which keeps click times
                // from test and live modes apart. Loading happens only once per object.
                SharedPreferences sp = ctx.getSharedPreferences("pay_campaign_click_" + Config.isTestMode, Context.MODE_PRIVATE);
                clickTime = sp.getLong("campaign_id_" + channelId,0);
            }
            return this;
        }

        public PayCampaign onClick(Context ctx){
            // Records server time rather than device time, then writes it synchronously with
            // `commit` under the channel id.
            clickTime = PushMessageManager.INSTANCE.getServerTime();
            SharedPreferences sp = ctx.getSharedPreferences("pay_campaign_click_" + Config.isTestMode, Context.MODE_PRIVATE);
            sp.edit().putLong("campaign_id_" + channelId,clickTime).commit();
            return this;
        }


        String name;
        String channelId;
        String iconBig;
        String iconSmall;
        PayAmount[] amounts;

        String presentStart;
        String presentExpired;
        String presentRate;
        String payType;
        String isHot;

        /**
         * For non-null input, `amounts` is never null: it is an empty array when the key is
         * missing or the list is empty. An array element that is not an object gives a null entry.
         */
        public static PayCampaign fromJson(JSONObject o) {

            PayCampaign p = null;

            if (o == null) {
                p = null;
            } else {
                p = new PayCampaign();
                p.iconBig = o.optString("icon_big");
                p.iconSmall = o.optString("icon_small");
                p.name = o.optString("name");
                p.channelId = o.optString("channel_id");
                p.presentRate = o.optString("present_rate");
                p.presentExpired = o.optString("present_expired");
                p.presentStart = o.optString("present_start");
                p.payType = o.optString("pay_type");
                p.isHot = o.optString("is_hot");

                JSONArray amountArray = o.optJSONArray("amounts");
                if (amountArray != null && amountArray.length() > 0) {
                    p.amounts = new PayAmount[amountArray.length()];
                    for (int i = 0; i < amountArray.length(); i++) {
                        p.amounts[i] = PayAmount.fromJson(amountArray.optJSONObject(i));
                    }
                } else {
                    p.amounts = new PayAmount[0];
                }

            }
            return p;
        }
    }

    public static class PayProduct {
        public String name;
        public String amount;
        public String currency_code;
        public String quantity;
        public String gold_name;
        public String coins_quantity;

        public String product_id;

        /**
         * The product id comes from the enclosing JSON key, not from a field inside the object.
         */
        public static PayProduct fromJson(String key, JSONObject o) {
            PayProduct p = null;
            if (o == null) {
                p = null;
            } else {
                p = new PayProduct();
                p.name = o.optString("name");
                p.amount = o.optString("amount");
                p.currency_code = o.optString("currency_code");
                p.quantity = o.optString("quantity");
                p.gold_name = o.optString("gold_name");
                p.coins_quantity = o.optString("coins_quantity");
                p.product_id = key;
            }
            return p;
        }
    }


    public static class CoinsPayRate {
        String start;
        String expired;
        String rate;
        String amount_min;
        String amount_max;
        String channel_id;

        public static CoinsPayRate fromJson(JSONObject o) {
            CoinsPayRate c = null;
            if (o == null) {
                c = null;
            } else {
                c = new CoinsPayRate();
                c.start = o.optString("start");
                c.expired = o.optString("expired");
                c.rate = o.optString("rate");
                c.amount_min = o.optString("amount_min");
                c.amount_max = o.optString("amount_max");
                c.channel_id = o.optString("channel_id");
            }
            return c;
        }

        /**
         * These parse on every call. The null check only covers a field never set; after
         * `fromJson`, a missing key leaves an empty string, which `Long.valueOf` or
         * `Float.valueOf` rejects with `NumberFormatException`.
         */
        public long getStart() {
            return start == null ? 0 : Long.valueOf(start);
        }

        public long getExpired() {
            return expired == null ? 0 : Long.valueOf(expired);
        }

        public float getRate() {
            return rate == null ? 0 : Float.valueOf(rate);
        }

        public float getAmount_max() {
            return amount_max == null ? 0 : Float.valueOf(amount_max);
        }

        public float getAmount_min() {
            return amount_min == null ? 0 : Float.valueOf(amount_min);
        }

        public String getChannel_id() {
            return channel_id;
        }
    }

    static class PayAmount {
        String name;
        String amount;
        String currency_code;
        String quantity;
        String gold_name;
        String coins_quantity;
        /**
         * Kept as the raw string from JSON and not parsed into a boolean.
         */
        String is_gift;

        public static PayAmount fromJson(JSONObject o) {
            PayAmount p = null;
            if (o == null) {
                p = null;
            } else {
                p = new PayAmount();
                p.name = o.optString("name");
                p.amount = o.optString("amount");
                p.currency_code = o.optString("currency_code");
                p.quantity = o.optString("quantity");
                p.gold_name = o.optString("gold_name");
                p.coins_quantity = o.optString("coins_quantity");
                p.is_gift = o.optString("is_gift");
            }
            return p;
        }
    }

    static class PayCountry {
        String name;
        String code;

        /**
         * Unlike the other parsers there is no null check, so a null object throws
         * `NullPointerException` instead of returning null.
         */
        public static PayCountry fromJson(JSONObject o) {
            PayCountry p = new PayCountry();
            p.name = o.optString("name");
            p.code = o.optString("code");
            return p;
        }
    }
}
