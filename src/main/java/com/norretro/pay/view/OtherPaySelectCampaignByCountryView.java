/*
 * Lists the payment campaigns a server returns for one country, and on a tap passes the chosen
 * campaign, with payParam and country, to OtherPaySelectAmountView.createView. createView inflates
 * the layout, assigns country and payParam, then calls onCreate, which wires the list and posts
 * the request only when payParam is set. requestDidSuccess fills the adapter from the response and
 * refreshes it once. Each row shows the campaign icon, its name and a percentage bonus badge whose
 * source depends on the coins-charge mode.
 */
package com.norretro.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.view.PayEntity.PayCampaign;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OtherPaySelectCampaignByCountryView extends BasePayRelativeLayout {

	public OtherPaySelectCampaignByCountryView(Context context) {
		super(context);
	}

	public OtherPaySelectCampaignByCountryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPaySelectCampaignByCountryView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private ListView campaignList;
	private CampaignListAdapter adapter;
	private String country;

	@Override
	public String getViewTitle() {
		return findString("paytype_select_msg");
	}
	
	@Override
	public void onCreate() {
		campaignList = (ListView) findViewById("campaign_list");
		adapter = new CampaignListAdapter();
		campaignList.setAdapter(adapter);
		campaignList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PayCampaign c = adapter.getItem(position);
				startView(OtherPaySelectAmountView.createView(getContext(), payParam, c, country));
			}});
		if (payParam!=null) {
			Hashtable<String, String> params = getBaseRequestParams();
			// Hashtable does not accept null values, so country must be non-null whenever payParam
			// is set.
			params.put("country", country);
			SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/pay/channelsByCountry", params);
			request.setFlagKey("signature");
			requestApiWithFailView(request);
		}
	}
	
	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		super.requestDidSuccess(httpRequest, result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			// Only status 1 counts as success; any other status, or a missing data object, leaves
			// the list empty, and malformed JSON is only printed.
			if (json.optInt("status", 0)==1) {
				JSONObject data = json.optJSONObject("data");
				if (data!=null) {
					// Each value under data is parsed as one campaign; the keys themselves are not
					// kept.
					Iterator<String> iter = data.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						if (adapter!=null) {
							adapter.addData(PayCampaign.fromJson(data.optJSONObject(key)));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when ctx is null; country and payParam must be assigned before onCreate, which
	 * uses both for the request.
	 */
	public static OtherPaySelectCampaignByCountryView createView(Context ctx, final PaymentParam pp, String country) {
		OtherPaySelectCampaignByCountryView view = null;
		if (ctx!=null) {
			view = (OtherPaySelectCampaignByCountryView)LayoutInflater.from(ctx).inflate(findLayoutId("vsgm_tony_pay_view_select_campaign_by_country"), null);
			view.country = country;
			view.payParam = pp;
			view.onCreate();
		}
		return view;
	}

	
	private class CampaignListAdapter extends BaseAdapter {

		private List<PayCampaign> data;
		LayoutInflater inflater;

		CampaignListAdapter() {
			data = new ArrayList<PayCampaign>();
			inflater = LayoutInflater.from(getContext());
		}
		
		void addData(PayCampaign p) {
			data.add(p);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public PayCampaign getItem(int position) {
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
				child = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_select_campaign_by_country_item"), null, false);
			}
			Holder holder = getHolder(child, position);

			PayCampaign p = getItem(position);
			if (p != null) {
				Picasso.with(getContext()).load(p.iconSmall).into(holder.image);
				holder.name.setText(p.name);
				// A non-coins charge shows the campaign's own present rate, but only inside its
				// inclusive time window and only when the rate is above 0, so a rate of 0.25 shows
				// "+25%".
				if (payParam!=null&&!payParam.isCoinsCharge()) {
					try {
						// timestamps given in seconds are converted to milliseconds
						long presentStart = Long.parseLong(p.presentStart);
						if (p.presentStart.length()==10) {
							presentStart*=1000;
						}
						long presentExpired = Long.parseLong(p.presentExpired);
						if (p.presentExpired.length()==10) {
							presentExpired*=1000;
						}
						long serverTime = PushMessageManager.INSTANCE.getServerTime();
						float rate = Float.parseFloat(p.presentRate);
						if (serverTime>=presentStart&&serverTime<=presentExpired&&rate>0) {
							holder.rate.setText("+"+(int)(rate*100)+"%");
							holder.rate.setVisibility(View.VISIBLE);
						} else {
							holder.rate.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						holder.rate.setVisibility(View.INVISIBLE);
					}
				} else {
					// For a coins charge, or when payParam is null, the badge uses the per-channel
					// coins rate with an amount of 0, so a rate of 0.1 shows "+10%".
					float extra = SdkPayDataManager.INSTANCE.getCoinsPayRate(p.channelId, 0);
					if (extra>0) {
						holder.rate.setText("+"+(int)(extra*100)+"%");
						holder.rate.setVisibility(View.VISIBLE);
					} else {
						holder.rate.setVisibility(View.INVISIBLE);
					}
				}
			}
			return child;
		}

		/**
		 * Caches the holder in the row's tag so recycled rows reuse their looked-up views;
		 * position is refreshed on every bind.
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
				rate = (TextView) view.findViewById(ResourceUtil.getId("campaign_rate"));
				position = pos;
			}


		}

	}
}
