/*
 * Shows the current user's account, server and role, then fills a list and/or grid with products
 * fetched for that user. onCreate reads the current user, fills the header texts, and sets up
 * whichever of the two adapter views the layout contains. It then asks SdkPayDataManager for the
 * product list. The callback hides the loading view and either appends the products (sorted by
 * integer quantity) or shows the failure view. Tapping a product builds a PaymentParam from the
 * cached user and that product, and passes both to SdkPayOpenHelper.addPayCampaignView.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayOpenHelper;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherPayProductItemsView extends BasePayRelativeLayout
{
	/**
	 * Set once in onCreate. createPaymentParam reads it without a null check; products are only
	 * requested when it is non-null.
	 */
	private MobUser user;
	private ProductListAdapter adapter;
	private ListView productList;
	private GridView productGrid;

	public OtherPayProductItemsView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public OtherPayProductItemsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OtherPayProductItemsView(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate()
	{
		TextView accountText = (TextView) findViewById("user_account_text");
		TextView serverText = (TextView) findViewById("role_server_text");
		TextView roleNameText = (TextView) findViewById("role_name_text");

		user = MobUserManager.getInstance().getCurrentUser();
		if (user != null)
		{
			StringBuffer sb = new StringBuffer();
			String sightseer = getResources().getString(findStringId("vsgm_tony_common_sightseer"));
			// Picks the account label. For type "0" it is the sightseer string plus "@" plus the
			// user id, e.g. "<sightseer>@12345". Otherwise it uses the email when non-empty, and
			// falls back to the user id.
			if (user.getType().equalsIgnoreCase("0"))
			{
				sb.append(sightseer);
				sb.append("@");
				sb.append(user.getUserid());
			}
			else if (user.getEmail() != null && user.getEmail().length() > 0)
			{
				sb.append(user.getEmail());
			}
			else
			{
				sb.append(user.getUserid());
			}

			accountText.setText(getResources().getString(findStringId("vsgm_pay_my_account"), sb.toString()));
			serverText.setText(getResources().getString(findStringId("vsgm_pay_server"), user.getServerName()));
			roleNameText.setText(getResources().getString(findStringId("vsgm_pay_role"), user.getRoleName()));
		}

		// Either view may be missing from the layout, so each is set up only when found. The
		// product callback fills whatever adapter the field references when it runs.
		productList = (ListView) findViewById("product_list");
		if (productList != null)
		{
			adapter = new ProductListAdapter();
			productList.setAdapter(adapter);
			productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PayEntity.PayProduct pp = adapter.getItem(position);
					SdkPayOpenHelper.addPayCampaignView(getContext(), pp, createPaymentParam(pp));
				}
			});
		}

		productGrid = (GridView) findViewById("pay_product_grid");
		if (productGrid != null)
		{
			adapter = new ProductListAdapter();
			productGrid.setAdapter(adapter);
			productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PayEntity.PayProduct pp = adapter.getItem(position);
					SdkPayOpenHelper.addPayCampaignView(getContext(), pp, createPaymentParam(pp));
				}
			});
		}

		if (user != null)
		{
			// The loading view is shown only when refreshProductList returns non-null. The
			// callback is the only place that hides it.
			if (SdkPayDataManager.INSTANCE.refreshProductList(user, new SdkPayDataManager.ProductListCallback()
			{

				@Override
				public void onProducts(SdkHttpRequest request, List<PayEntity.PayProduct> list)
				{
					hideLoadingView();
					if (list != null)
					{
						adapter.addDatas(list);
						adapter.notifyDataSetChanged();
					}
					else
					{
						showDataLoadFailView(request);
					}
				}
			}) != null)
			{
				showLoadingView();
			}
		}

		// Sent on every onCreate, whether or not a user was found.
		sendPayStatistics(1, null);
	}

	private PaymentParam createPaymentParam(PayEntity.PayProduct pp)
	{
		// Throws NumberFormatException if amount is not numeric. The product name is quantity and
		// gold_name joined with no space, e.g. "100" + "Gems" gives "100Gems".
		float amount = Float.parseFloat(pp.amount);
		PaymentParam param = new PaymentParam(user.getServerId(), user.getServerName(), user.getUserid(), user.getRoleId(), user.getRoleName(),
				pp.product_id, pp.quantity + pp.gold_name, amount, pp.currency_code, "");
		return param;
	}

	@Override
	public String getViewTitle()
	{
		return findString("vsgm_tony_float_payment");
	}

	public static OtherPayProductItemsView createView(Context ctx)
	{
		return (OtherPayProductItemsView) createView(ctx, "vsgm_tony_pay_view_product_items");
	}

	private class ProductListAdapter extends BaseAdapter
	{
		private List<PayEntity.PayProduct> data = new ArrayList<PayEntity.PayProduct>();
		private LayoutInflater inflater;

		ProductListAdapter()
		{
			inflater = LayoutInflater.from(getContext());
		}

		/**
		 * Appends without removing earlier entries. Callers must follow with notifyDataSetChanged,
		 * which sorts the list.
		 */
		public void addDatas(List<PayEntity.PayProduct> list)
		{
			data.addAll(list);
		}

		void addData(PayEntity.PayProduct p)
		{
			data.add(p);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public void notifyDataSetChanged()
		{
			// Sorts ascending by quantity parsed as an int before notifying. For example, 500
			// against 100 gives 400, so 100 comes first. A non-integer quantity throws here.
			Collections.sort(data, new Comparator<PayEntity.PayProduct>()
			{

				@Override
				public int compare(PayEntity.PayProduct lhs, PayEntity.PayProduct rhs)
				{
					return Integer.parseInt(lhs.quantity) - Integer.parseInt(rhs.quantity);
				}
			});
			super.notifyDataSetChanged();
		}

		@Override
		public PayEntity.PayProduct getItem(int position)
		{
			// Out-of-range positions yield null rather than throwing; getView skips binding in
			// that case.
			if (position < data.size())
			{
				return data.get(position);
			}
			else
			{
				return null;
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, and their Holder comes back from the view tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_select_product_item"), null, false);
			}

			Holder holder = getHolder(convertView, position);
			PayEntity.PayProduct p = getItem(position);
			if (p != null)
			{
				String productName = p.quantity + " " + p.gold_name;
				SpannableString nameStr = new SpannableString(productName);
				// The index covers the quantity digits plus the following space. For "100 Gems",
				// index is 4, so "100 " gets 26dip green and "Gems" gets 14dip light grey.
				int index = String.valueOf(p.quantity).length() + 1;
				nameStr.setSpan(new AbsoluteSizeSpan(26, true), 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#89bc1E")), 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameStr.setSpan(new AbsoluteSizeSpan(14, true), index, productName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#e9e9e9")), index, productName.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.name.setText(nameStr);

				String amount = p.amount + " " + p.currency_code;
				SpannableString amountStr = new SpannableString(amount);
				// The index covers only the amount text. For "4.99 USD", index 4 makes "4.99" bold
				// at 15dip, while the currency code keeps the row's default style.
				index = String.valueOf(p.amount).length();
				amountStr.setSpan(new StyleSpan(Typeface.BOLD), 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				amountStr.setSpan(new AbsoluteSizeSpan(15, true), 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.amount.setText(amountStr);
			}
			return convertView;
		}

		private Holder getHolder(View view, int position)
		{
			// A holder is created once per inflated row and cached in its tag; only the position
			// is refreshed on rebind.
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

			public Holder(View view, int pos)
			{
				name = (TextView) view.findViewById(ResourceUtil.getId("item_name"));
				amount = (TextView) view.findViewById(ResourceUtil.getId("item_amount"));
				position = pos;
			}
		}
	}
}
