/*
 * Shows the purchase amounts of one pay campaign and opens the campaign's web payment view for the
 * chosen amount. The first createView takes only a campaign id: onCreate loads the campaign, then
 * either opens the web view directly when it has no amounts or runs onCreate again to build the
 * list. The second createView has the campaign and a PaymentParam up front. It reports a
 * statistics step, then shows this picker only when the campaign has amounts and none matches the
 * param. The campaign, campaignId and payParam fields must be set before onCreate. Each row shows
 * a bonus computed from the campaign's present rate or from a coin pay rate.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayViewManager;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherPayRecommendAmountView extends BasePayRelativeLayout
{
	private ListView amountList;
	private AmountListAdapter adapter;

	private PayEntity.PayCampaign campaign;
	private int campaignId;
	/**
	 * Present bonus rate. It stays 0 unless initView parses a rate and the server time falls
	 * inside the present window.
	 */
	private float extraValue;

	public OtherPayRecommendAmountView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public OtherPayRecommendAmountView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OtherPayRecommendAmountView(Context context)
	{
		super(context);
	}

	@Override
	public CharSequence getViewTitle()
	{
		// The campaign name is the title only when there is no payParam; otherwise the title is
		// empty.
		return payParam == null && campaign != null ? campaign.name : "";
	}

	@Override
	public Object getClassTag()
	{
		// With a payParam, the base tag gets the coin flag appended, e.g. base tag followed by
		// "true". Coin and non-coin instances therefore yield different tags.
		return payParam == null ? super.getClassTag() : super.getClassTag().toString() + payParam.isCoinsCharge();
	}

	@Override
	public void onCreate()
	{
		// On the id path the first call loads the campaign. onGetCampaign calls onCreate again
		// once campaign is set, and that second call reaches initView.
		if (campaign == null && campaignId > 0)
		{
			initCampaign();
		}
		else
		{
			initView();
		}
	}

	private void initCampaign()
	{
		showLoadingView();
		SdkPayDataManager.INSTANCE.refreshPayCampaign(MobUserManager.getInstance().getCurrentUser(), campaignId,
				new SdkPayDataManager.PayChannelCallback()
		{

			@Override
			public void onCallback(SdkHttpRequest request, PayEntity.PayCampaign loaded)
			{
				hideLoadingView();
				// On failure campaign stays null and the failure view is shown with the request.
				if (loaded != null)
				{
					campaign = loaded;
					onGetCampaign();
				}
				else
				{
					showLoadingView();
					showDataLoadFailView(request);
				}
			}
		});
	}

	private void onGetCampaign()
	{
		// With no amounts to choose, it opens the web view with a zero-amount param and removes
		// this view from its parent. This expects the view to be attached by the time the load
		// finishes.
		if (campaign.amounts == null || campaign.amounts.length == 0)
		{
			// 直接打开界面
			SdkPayViewManager.doAddView(OtherPayChannelWebView.createView(getContext(), createPaymentParam(null), campaign.channelId,
					campaign.name));

			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
		}
		else
		{
			// 直接进行加载
			onCreate();
		}
	}

	private void initView()
	{
		TextView campaignText = (TextView) findViewById("select_campaign_text");
		campaignText.setText(getResources().getString(findStringId("vsgm_pay_type_selected"), campaign.name));

		// extraValue is set only when the server time lies within start and expiry, both
		// inclusive. Any parse failure leaves it at 0, so no bonus shows. Values of other lengths
		// are used as milliseconds unchanged.
		try
		{
			// 10-digit timestamps are in seconds
			long presentStart = Long.parseLong(campaign.presentStart);
			if (campaign.presentStart.length() == 10)
			{
				presentStart *= 1000L;
			}
			long presentExpired = Long.parseLong(campaign.presentExpired);
			if (campaign.presentExpired.length() == 10)
			{
				presentExpired *= 1000L;
			}

			long serverTime = PushMessageManager.INSTANCE.getServerTime();
			if (serverTime >= presentStart && serverTime <= presentExpired)
			{
				extraValue = Float.parseFloat(campaign.presentRate);
			}
		}
		catch (Exception e)
		{
		}

		amountList = (ListView) findViewById("amount_list");
		adapter = new AmountListAdapter();
		amountList.setAdapter(adapter);

		amountList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PayEntity.PayAmount pa = adapter.getItem(position);
				PaymentParam pp = createPaymentParam(pa);

				// Reported step: 503 for non-coin charges, 407 when getCoinsCharge() is 2, and 303
				// for any other coin charge.
				int step = 503;
				if (pp.isCoinsCharge())
				{
					if (pp.getCoinsCharge() == 2)
					{
						step = 407;
					}
					else
					{
						step = 303;
					}
				}

				sendPayStatistics(step, pp.getAmount() + "");
				startView(OtherPayChannelWebView.createView(getContext(), pp, campaign.channelId, campaign.name));
			}
		});

		// Rows are added unsorted; the following notifyDataSetChanged orders them by amount.
		for (PayEntity.PayAmount pa : campaign.amounts)
		{
			adapter.addData(pa);
		}

		adapter.notifyDataSetChanged();
	}

	private PaymentParam createPaymentParam(PayEntity.PayAmount p)
	{
		PaymentParam pp;

		// With a payParam it copies that param and overrides only the amount and currency, so p
		// must be non-null here. Without a payParam, a null user yields null. A null p yields a
		// zero amount with the coin-rate currency and empty product fields. Otherwise the name is
		// quantity plus gold_name with an empty product id.
		if (payParam != null)
		{
			pp = payParam.copyParam();
			pp.setAmount(Float.parseFloat(p.amount));
			pp.setCurrency(p.currency_code);
		}
		else
		{
			MobUser user = MobUserManager.getInstance().getCurrentUser();
			if (user == null)
			{
				pp = null;
			}
			else if (p == null)
			{
				pp = new PaymentParam(user.getServerId(), user.getServerName(), user.getUserid(), user.getRoleId(), user.getRoleName(), "", "",
						0.0f, SdkPayDataManager.INSTANCE.getCoinRateCurrency(), "");
			}
			else
			{
				float amount = Float.parseFloat(p.amount);
				pp = new PaymentParam(user.getServerId(), user.getServerName(), user.getUserid(), user.getRoleId(), user.getRoleName(), "",
						p.quantity + p.gold_name, amount, p.currency_code, "");
			}
		}
		return pp;
	}

	/**
	 * A null param never matches. For a coin charge it matches only when the campaign has no
	 * amounts. Otherwise it returns true on the first amount whose parsed float equals the param
	 * amount and whose currency code equals the param currency. For example, "9.99" with USD
	 * matches 9.99f with USD.
	 */
	private static boolean checkAmount(PaymentParam param, PayEntity.PayCampaign campaign)
	{
		boolean valid = false;
		if (param != null)
		{
			if (param.isCoinsCharge())
			{
				valid = campaign.amounts.length == 0;
			}
			else
			{
				PayEntity.PayAmount[] amounts = campaign.amounts;
				for (PayEntity.PayAmount pa : amounts)
				{
					if (Float.parseFloat(pa.amount) == param.getAmount() && pa.currency_code.equals(param.getCurrency()))
					{
						return true;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Returns null for a null context; otherwise onCreate starts the campaign load.
	 */
	public static BasePayRelativeLayout createView(Context ctx, int campaignId)
	{
		OtherPayRecommendAmountView view = null;
		if (ctx != null)
		{
			view = (OtherPayRecommendAmountView) LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_r_select_amount"), null);
			view.campaignId = campaignId;
			view.onCreate();
		}
		return view;
	}

	public static BasePayRelativeLayout createView(Context ctx, PayEntity.PayCampaign campaign, PaymentParam param)
	{
		OtherPayRecommendAmountView view = null;

		if (ctx != null)
		{
			// param is dereferenced on both branches, so it must be non-null. The direct-open
			// branch returns null because the web view is added instead. Steps are 501/405/301 for
			// the picker and 502/406/302 for direct open, split the same way as in the click
			// handler.
			if (campaign.amounts != null && campaign.amounts.length != 0 && !checkAmount(param, campaign))
			{
				int step = 501;
				if (param.isCoinsCharge())
				{
					if (param.getCoinsCharge() == 2)
					{
						step = 405;
					}
					else
					{
						step = 301;
					}
				}
				SdkPayViewManager.payViewStatistics(step, campaign.channelId);

				// 需要展示金额选择界面
				view = (OtherPayRecommendAmountView) LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_r_select_amount"), null);
				view.payParam = param;
				view.campaign = campaign;
				view.onCreate();
			}
			else
			{
				int step = 502;
				if (param.isCoinsCharge())
				{
					if (param.getCoinsCharge() == 2)
					{
						step = 406;
					}
					else
					{
						step = 302;
					}
				}
				SdkPayViewManager.payViewStatistics(step, campaign.channelId);

				// 直接打开界面
				SdkPayViewManager.doAddView(OtherPayChannelWebView.createView(ctx, param, campaign.channelId, campaign.name));
			}
		}

		return view;
	}

	private class AmountListAdapter extends BaseAdapter
	{
		private List<PayEntity.PayAmount> data = new ArrayList<PayEntity.PayAmount>();
		LayoutInflater inflater;

		AmountListAdapter()
		{
			inflater = LayoutInflater.from(getContext());
		}

		void addData(PayEntity.PayAmount p)
		{
			data.add(p);
		}

		@Override
		public void notifyDataSetChanged()
		{
			// Compares amounts in hundredths, truncated to int. "4.99" against "9.99" gives 499 −
			// 999 = −500, so 4.99 comes first. Differences under one hundredth count as equal.
			Collections.sort(data, new Comparator<PayEntity.PayAmount>()
			{

				@Override
				public int compare(PayEntity.PayAmount lhs, PayEntity.PayAmount rhs)
				{
					return (int) (Float.parseFloat(lhs.amount) * 100 - Float.parseFloat(rhs.amount) * 100);
				}
			});
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public PayEntity.PayAmount getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_select_amount_item"), null, false);
			}

			Holder holder = getHolder(convertView, position);
			PayEntity.PayAmount p = getItem(position);
			if (p != null)
			{
				float rate;

				// In coin mode the row shows coins_quantity with a coin icon and 3dp padding, and
				// the rate comes from the channel's coin pay rate for this amount. Otherwise it
				// shows quantity and gold_name and uses the campaign present rate.
				if (payParam != null && payParam.isCoinsCharge())
				{
					holder.name.setText(p.coins_quantity + " " + findString("vsgm_v_coins"));
					Drawable left = getContext().getResources().getDrawable(findDrawableId("vsgm_tony_icon_sdk_coins"));
					holder.name.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
					holder.name.setCompoundDrawablePadding(dip2px(3.0f));

					rate = SdkPayDataManager.INSTANCE.getCoinsPayRate(campaign.channelId, Float.parseFloat(p.amount));
				}
				else
				{
					holder.name.setText(p.quantity + " " + p.gold_name);

					rate = extraValue;
				}

				int extraCoins;
				// The bonus is the quantity times the rate, truncated. For 100 at 0.5 the label
				// shows "+50". At 0.004 the bonus truncates to 0 and the label is made invisible,
				// which keeps its space in the row.
				if (payParam != null && payParam.isCoinsCharge())
				{
					extraCoins = (int) (Integer.parseInt(p.coins_quantity) * rate);
				}
				else
				{
					extraCoins = (int) (Integer.parseInt(p.quantity) * rate);
				}

				if (extraCoins > 0)
				{
					holder.extra.setText("+" + extraCoins);
					holder.extra.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.extra.setVisibility(View.INVISIBLE);
				}

				holder.amount.setText(p.amount + " " + p.currency_code);
			}
			return convertView;
		}

		private Holder getHolder(View view, int position)
		{
			// Same tag-cached holder pattern as a plain row: one Holder per inflated view, with
			// the position updated on each bind.
			Holder holder = (Holder) view.getTag();
			if (holder == null)
			{
				holder = new Holder(view, position);
				view.setTag(holder);
			}

			holder.position = position;
			return holder;
		}

		private class Holder
		{
			private int position;
			private TextView name;
			private TextView amount;
			private TextView extra;

			public Holder(View view, int pos)
			{
				name = (TextView) view.findViewById(ResourceUtil.getId("item_name"));
				amount = (TextView) view.findViewById(ResourceUtil.getId("item_amount"));
				extra = (TextView) view.findViewById(ResourceUtil.getId("item_extra"));
				position = pos;
			}
		}
	}
}
