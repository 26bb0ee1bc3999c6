/*
 * Shows one payment campaign's amounts as a list sorted by ascending amount, and on a tap sends a
 * copy of the payment parameters, with the chosen amount and currency set, to the channel web
 * view. createView decides whether this list is needed at all: if the campaign has no amounts, or
 * checkAmount accepts the incoming parameters, it opens the web view directly. Otherwise it
 * inflates this layout, assigns campaign, payParam and country, and only then calls onCreate,
 * which reads them. Each path reports a statistics step code chosen from whether country is null
 * and from the coins-charge mode.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayViewManager;
import com.norretro.pay.view.PayEntity.PayAmount;
import com.norretro.pay.view.PayEntity.PayCampaign;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherPaySelectAmountView extends BasePayRelativeLayout {

	public OtherPaySelectAmountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OtherPaySelectAmountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPaySelectAmountView(Context context) {
		super(context);
	}

	
	private ListView amountList;
	private PayCampaign campaign;
	private AmountListAdapter adapter;
	private String country;
	private float extraValue;

	@Override
	public String getViewTitle() {
		return campaign.name;
	}
	
	@Override
	public void onCreate() {
		// Any parse failure here, such as a null or non-numeric start, expiry or rate, is
		// swallowed and leaves extraValue at 0, so non-coins rows show no bonus.
		try {
			// timestamps given in seconds are converted to milliseconds
			long presentStart = Long.parseLong(campaign.presentStart);
			// Only a value of exactly 10 digits is scaled, so 1700000000 becomes 1700000000000; a
			// 13-digit value is used as it is.
			if (campaign.presentStart.length()==10) {
				presentStart*=1000;
			}
			long presentExpired = Long.parseLong(campaign.presentExpired);
			if (campaign.presentExpired.length()==10) {
				presentExpired*=1000;
			}
			long serverTime = PushMessageManager.INSTANCE.getServerTime();
			// Both ends of the present window are inclusive, compared against the server's clock
			// rather than the device's.
			if (serverTime>=presentStart&&serverTime<=presentExpired) {
				extraValue = Float.parseFloat(campaign.presentRate);
			}
		} catch (Exception e) {
		}
		amountList = (ListView) findViewById("amount_list");
		adapter = new AmountListAdapter();
		amountList.setAdapter(adapter);
		amountList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PayAmount pa = adapter.getItem(position);
				// Amount and currency are set on the result of copyParam, not on payParam itself.
				PaymentParam pp = payParam.copyParam();
				pp.setAmount(Float.parseFloat(pa.amount));
				pp.setCurrency(pa.currency_code);
				// statistics step codes
				int step = 503;
				if (country==null) {
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 407;
						} else {
							step = 303;
						}
					}
				} else {
					step = 508;
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 412;
						} else {
							step = 308;
						}
					}
				}
				sendPayStatistics(step, String.valueOf(pp.getAmount()));
				startView(OtherPayChannelWebView.createView(getContext(), pp, campaign.channelId, campaign.name));
			}});
		// Rows are only appended here; the overridden notifyDataSetChanged sorts them once
		// afterwards.
		for (PayAmount pa : campaign.amounts) {
			adapter.addData(pa);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * For a non-coins charge this is true only if some campaign amount equals the requested amount
	 * by float equality and has the same currency code. For a coins charge it is true only when
	 * the campaign has no amounts.
	 */
	private static boolean checkAmount(PaymentParam pp, PayCampaign pc) {
		boolean result = true;
		if (!pp.isCoinsCharge()) {
			for (PayAmount pa : pc.amounts) {
				if (Float.parseFloat(pa.amount)==pp.getAmount()&&pa.currency_code.equals(pp.getCurrency())) {
					return result;
				}
			}
			result = false;
		} else {
			if (pc.amounts.length!=0) {
				result = false;
			}
		}
		return result;
	}
	
	public static BasePayRelativeLayout createView(Context ctx, final PaymentParam pp, final PayCampaign pc, String country) {
		BasePayRelativeLayout view = null;
		if (ctx!=null) {
			// The null and empty checks short-circuit before checkAmount, which reads
			// pc.amounts.length.
			if (pc.amounts==null||pc.amounts.length==0||checkAmount(pp, pc)) {
				int step = 502;
				if (country==null) {
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 406;
						} else {
							step = 302;
						}
					}
				} else {
					step = 507;
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 411;
						} else {
							step = 307;
						}
					}
				}
				SdkPayViewManager.payViewStatistics(step, pc.channelId);
				view = OtherPayChannelWebView.createView(ctx, pp, pc.channelId, pc.name);
			} else {
				int step = 501;
				if (country==null) {
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 405;
						} else {
							step = 301;
						}
					}
				} else {
					step = 506;
					if (pp.isCoinsCharge()) {
						if (pp.getCoinsCharge()==2) {
							step = 410;
						} else {
							step = 306;
						}
					}
				}
				SdkPayViewManager.payViewStatistics(step, pc.channelId);
				// The layout's root must be this class for the cast to succeed. The three fields
				// are set before onCreate because onCreate reads campaign and the click handler
				// later reads payParam and country.
				view = (OtherPaySelectAmountView)LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_select_amount"), null);
				((OtherPaySelectAmountView)view).campaign = pc;
				((OtherPaySelectAmountView)view).payParam = pp;
				((OtherPaySelectAmountView)view).country = country;
				((OtherPaySelectAmountView)view).onCreate();
			}
		}
		// Null when ctx is null.
		return view;
	}
	
	
	/**
	 * Holds the campaign's amounts and renders each as a quantity label, a price with currency,
	 * and an optional bonus count.
	 */
	private class AmountListAdapter extends BaseAdapter {

		private List<PayAmount> data;
		LayoutInflater inflater;

		AmountListAdapter() {
			data = new ArrayList<PayAmount>();
			inflater = LayoutInflater.from(getContext());
		}
		
		void addData(PayAmount p) {
			data.add(p);
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Compares by the amount difference times 100, truncated to int: "9.99" against "4.99"
			// gives about 500, so the larger amount sorts later, while amounts less than 0.01
			// apart compare equal.
			Collections.sort(data, new Comparator<PayAmount>(){
				@Override
				public int compare(PayAmount lhs, PayAmount rhs) {
					return (int)(Float.parseFloat(lhs.amount)*100 - Float.parseFloat(rhs.amount)*100);
				}
			});
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public PayAmount getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View child = convertView;
			if (child == null) {
				child = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_select_amount_item"), null, false);
			}
			Holder holder = getHolder(child, position);

			PayAmount p = getItem(position);
			if (p != null) {
				int extra;
				float extraRate=extraValue;
				// In coins mode the label shows the coin quantity with a coin icon, and the bonus
				// rate comes from the per-channel coins rate for this amount, replacing
				// extraValue.
				if (payParam.isCoinsCharge()) {
					holder.name.setText(p.coins_quantity+" "+findString("vsgm_v_coins"));
					Drawable icon = getContext().getResources().getDrawable(
							findDrawableId("vsgm_tony_icon_sdk_coins"));
					holder.name.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					holder.name.setCompoundDrawablePadding(dip2px(3));
					extraRate = SdkPayDataManager.INSTANCE.getCoinsPayRate(campaign.channelId, Float.parseFloat(p.amount));
				} else {
					
					holder.name.setText(p.quantity+" "+p.gold_name);
				}
				if (payParam.isCoinsCharge()) {
					// The bonus is the quantity times the rate, truncated: 500 at a rate of 0.1
					// gives "+50". A result of 0 or less hides the badge but keeps its space,
					// since INVISIBLE still takes part in layout.
					extra = (int) (Integer.parseInt(p.coins_quantity) * extraRate);
				} else {
					extra = (int) (Integer.parseInt(p.quantity) * extraRate);
				}
				if (extra > 0) {
					holder.extra.setText("+" + extra);
					holder.extra.setVisibility(View.VISIBLE);
				} else {
					holder.extra.setVisibility(View.INVISIBLE);
				}
				holder.amount.setText(p.amount+" "+p.currency_code);
			}
			return child;
		}

		/**
		 * The holder is cached in the row's tag so a recycled convertView skips the findViewById
		 * lookups; only its position is refreshed on each bind.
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
			private TextView amount;
			private TextView extra;
			private int position;

			public Holder(View view, int pos) {
				name = (TextView) view.findViewById(ResourceUtil.getId("item_name"));
				amount = (TextView) view.findViewById(ResourceUtil.getId("item_amount"));
				extra = (TextView) view.findViewById(ResourceUtil.getId("item_extra"));
				position = pos;
			}


		}

	}
}
