/*
 * Lists the countries that have payment channels. onCreate sets up the list's adapter and, when
 * payment parameters exist, posts a request to the pay host. requestDidSuccess fills the adapter
 * from the reply, and tapping a country opens the channel view for that country's code, passing on
 * the same payParam.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.PaymentParam;
import com.norretro.pay.view.PayEntity.PayCountry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Other country": the countries that have pay channels (/pay/countries); a country opens its
 * channels in OtherPaySelectCampaignByCountryView.
 */
public class OtherPaySelectCountryView extends BasePayRelativeLayout {
	public static final String COUNTRIES = "/pay/countries";

	private ArrayAdapter<PayCountry> adapter;

	public OtherPaySelectCountryView(Context context) {
		super(context);
	}

	public OtherPaySelectCountryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPaySelectCountryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getViewTitle() {
		return findString("paytype_select_msg");
	}

	@Override
	public void onCreate() {
		ListView countryList = (ListView) findViewById("country_list");
		// The stock row would show PayCountry.toString(), so getView sets the country's name
		// instead.
		adapter = new ArrayAdapter<PayCountry>(getContext(), android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).name);
				return view;
			}
		};
		countryList.setAdapter(adapter);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The channel view gets the country's code, not its name.
				startView(OtherPaySelectCampaignByCountryView.createView(getContext(), payParam, adapter.getItem(position).code));
			}
		});
		// Without payment parameters no request is sent, so the list stays empty.
		if (payParam != null) {
			SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), COUNTRIES, getBaseRequestParams());
			request.setFlagKey("signature");
			requestApiWithFailView(request);
		}
	}

	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		super.requestDidSuccess(httpRequest, result);
		try {
			JSONObject json = new JSONObject(result);
			JSONArray data = json.optJSONArray("data");
			// Rows are added only when status is 1 and data is an array; any other reply leaves
			// the list as it was. Each successful reply appends to the rows already listed.
			if (json.optInt("status", 0) == 1 && data != null) {
				for (int i = 0; i < data.length(); i++) {
					adapter.add(PayCountry.fromJson(data.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			// A malformed reply or row is only printed; rows added before the bad one stay in the
			// list.
			e.printStackTrace();
		}
	}

	public static OtherPaySelectCountryView createView(Context ctx, PaymentParam pp) {
		// The layout name chooses the inflated view, which is then cast to this class.
		return (OtherPaySelectCountryView) createView(ctx, "vsgm_tony_pay_view_select_country", pp);
	}
}
