/*
 * Caches pay data from the pay server and hands results to callers through one-slot callbacks. The
 * cached data covers the user's coin balance, the exchange rate, top-up and payout bonus rules,
 * and the product list. Each refresh posts a signed request tagged with its kind, and all of them
 * share one HttpListener. That listener dispatches on the tag to parse the JSON and update the
 * cache or the current user. Each callback field holds only one caller, so a second request of the
 * same kind sent before the first returns replaces the earlier callback. Lookups such as
 * getProduct and getCoinsPayRate read only what the last successful refresh stored.
 */
package com.norretro.pay;

import android.content.Context;
import android.preference.PreferenceManager;

import com.norretro.pay.view.PayEntity;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.util.AppUtil;
import com.bralaro.util.Encryption;
import com.bralaro.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single enum constant makes this a process-wide singleton, so every field below is shared by
 * all callers.
 */
public enum SdkPayDataManager {
	INSTANCE;

	public interface CoinsFundsCallback {
		public void onCallback(int coins);
	}

	public interface CoinsExchangeCallback {
		public void onCallback();
	}

	public interface PayChannelCallback {
		public void onCallback(SdkHttpRequest request, PayEntity.PayCampaign campaign);
	}

	public interface ProductListCallback {
		public void onProducts(SdkHttpRequest request, List<PayEntity.PayProduct> list);
	}

	/**汇率货币种类*/
	private String coinRateCurrency ="USD";
	/**汇率兑换比例*/
	private int coinExchangeRate =-1;
	/**充入金币的额外赠送比例*/
	private List<PayEntity.CoinsPayRate> coinsPayRates=new ArrayList<>();
	/**代付金币额外赠送*/
	private List<PayEntity.CoinsPayRate> coinsAddRates=new ArrayList<>();
	/**产品列表*/
	private List<PayEntity.PayProduct> productList=new ArrayList<>();
	/**是否推荐充金币，0:默认(需要自己查询), 1:是(传入), 2:否(传入)*/
	private int isRecommendCharge = 0;

	/**
	 * Each slot keeps only the latest caller. The funds slot is never cleared, while the rate,
	 * campaign and product slots are cleared after a successful reply.
	 */
	private CoinsFundsCallback coinsFundsCallback;
	private CoinsExchangeCallback coinsExchangeCallback;
	private PayChannelCallback payChannelCallback;
	private ProductListCallback productListCallback;

	public void setRecommendCharge(int isRecommendCharge){
		this.isRecommendCharge = isRecommendCharge;
	}

	/**
	 * Resolves the flag lazily. A value of 0 means unknown, so the flag is read from the stored
	 * DES-encrypted config JSON. It falls back to 1 when the config is absent, empty or cannot be
	 * decoded, and also when the key is missing. The resolved value is kept, so later calls skip
	 * the lookup. The method returns true for 1 and false for 2.
	 */
	public boolean isRecommendCharge(Context context){
		LogUtil.printHTTP("isRecommendCharge == "+ this.isRecommendCharge);
		if(this.isRecommendCharge==0){
			String storedConfig = PreferenceManager.getDefaultSharedPreferences(context).getString("sdk_config_str", null);
			if(storedConfig!=null&&storedConfig.length()>0) {
				try {
					this.isRecommendCharge = new JSONObject(Encryption.decryptDES(storedConfig)).optInt("isRecommendCharge", 1);
				} catch (Exception e){
					e.printStackTrace();
					this.isRecommendCharge = 1;
				}
			}else{
				this.isRecommendCharge = 1;//默认推荐
			}
		}
		return this.isRecommendCharge<2;
	}

	/**通过 价格 获得一个产品*/
	public PayEntity.PayProduct getProduct(float amount) {
		PayEntity.PayProduct ret=null;
		Iterator<PayEntity.PayProduct> iterator = productList.iterator();
		while (iterator.hasNext()) {
			PayEntity.PayProduct p=iterator.next();
			// Each product's amount string is parsed on every comparison and compared by exact
			// float equality. The method returns null when no product matches.
			if(Float.parseFloat(p.amount)==amount){
				ret=p;
				break;
			}
		}
		return ret;
	}

	public float getCoinsPayRate(String channelId, float amount){
		// Server time comes in milliseconds and is divided to seconds, to compare against each
		// rule's start and expiry.
		long current= PushMessageManager.INSTANCE.getServerTime()/1000;
		float result=0;
		if(coinsPayRates.size()>0){
			for (PayEntity.CoinsPayRate r:coinsPayRates) {
				if(r!=null&&r.getChannel_id().equals(channelId)){
					// When amount is 0, the highest rate among active rules for the channel wins.
					// Otherwise the first active rule whose inclusive range holds the amount wins.
					// With rules 0–10 and 10–50 in that order, an amount of 10 gets the first
					// rule's rate.
					if(amount==0){//表示不计算额度 就取最大额度
						if(r.getRate()>result&&current>=r.getStart()&&current<=r.getExpired()){
							result=r.getRate();
						}
					}else if(amount>=r.getAmount_min()&&amount<=r.getAmount_max()&&current>=r.getStart()&&current<=r.getExpired()){
						result=r.getRate();
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same inclusive range and time-window test as getCoinsPayRate, without a channel,
	 * and the first match wins. It returns 0 when no active rule covers the amount.
	 */
	public float getCoinsAddRate(float amount){
		long current= PushMessageManager.INSTANCE.getServerTime()/1000;
		LogUtil.printHTTP("getCoinsAddRate  ==  "+coinsAddRates.size());
		if(coinsAddRates.size()>0){
			for (PayEntity.CoinsPayRate r:coinsAddRates) {
				LogUtil.printHTTP(r.getAmount_min()+" ~ "+r.getAmount_max()+" , amount  ==  "+amount);
				if(r!=null){
					if(amount>=r.getAmount_min()&&amount<=r.getAmount_max()&&current>=r.getStart()&&current<=r.getExpired()){
						return r.getRate();
					}
				}
			}
		}
		return 0;
	}

	public int getCoinExchangeRate(){
		return this.coinExchangeRate;
	}

	public String getCoinRateCurrency(){
		return this.coinRateCurrency;
	}

	public void setUserCoins(String account, int coins){
		MobUser user = MobUserManager.getInstance().getCurrentUser();
		// The cached balance is updated only when the reply's account is the signed-in user, so a
		// late reply for a previous user is dropped.
		if(user != null && user.getUserid().equals(account)){
			user.setCoinFunds(coins);
		}
	}

	/** 刷新金币数据*/
	public void refreshCoinsData(String account){
		// Sends two independent async requests whose replies can arrive in either order.
		refreshCoinFunds(account);
		refreshCoinAddRate(account);
	}

	/**获取充入金币的额外赠送比例*/
	public void refreshCoinAddRate(String account){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", account);
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		// The tag "refreshCoinPayRate" routes the reply to the parser that refills both the top-up
		// and payout rule lists.
		HttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/coins/payoutTopupPresent", params).setFlagKey("signature");
		request.setTag("refreshCoinPayRate");
		request.setHttpEventListener(this.httpListener);
		request.asyncStart();
	}

	/**
	 * Does nothing when no user is signed in, so a callback set by the overload below waits for a
	 * later successful balance reply.
	 */
	public void refreshCoinFunds(){
		MobUser user=MobUserManager.getInstance().getCurrentUser();
		if(user!=null){
			refreshCoinFunds(user.getUserid());
		}
	}

	public void refreshCoinFunds(CoinsFundsCallback callback){
		// The callback stays set after it fires. Every later successful balance reply calls it
		// too, including replies from refreshCoinsData.
		this.coinsFundsCallback = callback;
		refreshCoinFunds();
	}

	/** 获取用户金币 */
	public int getCoinFunds(){
		// Reads the balance cached on the user object without a network call, and gives 0 when no
		// user is signed in.
		int ret=0;
		MobUser user=MobUserManager.getInstance().getCurrentUser();
		if(user!=null) {
			ret=user.getCoinFunds();
		}
		return ret;
	}

	/**查用户金币 */
	public void refreshCoinFunds(String account){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", account);
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		HttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/coins/funds", params).setFlagKey("signature");
		request.setTag("refreshCoinFunds");
		request.setHttpEventListener(httpListener);
		request.asyncStart();
	}

	/**查询汇率*/
	public void refreshCoinRate(String account, CoinsExchangeCallback callback){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", account);
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		HttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/coins/rate", params).setFlagKey("signature");
		request.setTag("refreshCoinRate");
		request.setHttpEventListener(httpListener);
		// The callback is stored before the request starts so the reply can find it. A failed
		// request neither calls it nor clears it.
		this.coinsExchangeCallback=callback;
		request.asyncStart();
	}

	public List<PayEntity.PayProduct> getCachePayProductList(){
		// Returns the cached list itself; a later product reply clears and refills this same list.
		return this.productList;
	}

	/**查询渠道活动*/
	public void refreshPayCampaign(MobUser user, int channelId, PayChannelCallback callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// user must not be null, since getUserid is called on it directly.
		params.put("account", user.getUserid());
		params.put("channelId", channelId +"");
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		HttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/pay/channel", params).setFlagKey("signature");
		request.setTag("refreshPayCampaign");
		request.setHttpEventListener(httpListener);
		this.payChannelCallback = callback;
		request.asyncStart();
	}

	public SdkHttpRequest refreshProductList(MobUser user, ProductListCallback callback) {
		if (user == null) {
			return null;
		}
		// When products are already cached, the callback is answered at once with a null request,
		// and the method returns null, as it does for a null user. Any callback left from an
		// earlier request is dropped.
		if(productList.size()>0){
			if (callback != null) {
				callback.onProducts(null, productList);
			}
			productListCallback = null;
			return null;
		}
		// Stored before the request so the listener can answer this caller.
		this.productListCallback=callback;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", user.getUserid());
		params.put("role", user.getRoleId());
		params.put("roleName", user.getRoleName());
		params.put("server", user.getServerId());
		params.put("serverName", user.getServerName());
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(), "/pay/productItems", params);
		request.setFlagKey("signature");
		request.setTag("refreshProductList");
		request.setHttpEventListener(httpListener);
		request.asyncStart();
		return request;
	}

	public void refreshProductList(MobUser user) {
		refreshProductList(user, null);
	}

	/**
	 * One listener serves every request and tells them apart by the tag string set on each.
	 */
	private HttpListener httpListener=new HttpListener();
	public class HttpListener implements HttpRequest.HttpEventListener {
		@Override
		public void requestDidStart(HttpRequest httpRequest) {
		}

		@Override
		public void requestDidFailed(HttpRequest httpRequest) {
			// Only the campaign and product callbacks hear of a failure, each receiving null. The
			// failing callback is not cleared here.
			if("refreshPayCampaign".equals(httpRequest.getTag())){
				if(payChannelCallback!=null){
					payChannelCallback.onCallback((SdkHttpRequest)httpRequest, null);
				}
			}else if("refreshProductList".equals(httpRequest.getTag())){
				if (productListCallback != null) {
					productListCallback.onProducts((SdkHttpRequest)httpRequest, null);
				}
			}
		}

		@Override
		public void requestDidSuccess(HttpRequest httpRequest, String data) {
			try {
				if("refreshCoinFunds".equals(httpRequest.getTag())){
					JSONObject json=new JSONObject(data);
					// Only status 1 counts as success. Any other status is ignored, and no
					// callback runs.
					int status=json.optInt("status", 0);
					if(status==1){
						JSONObject dataJson=json.optJSONObject("data");
						String account=dataJson.optString("account");
						int coins=dataJson.optInt("funds");//总金币
						setUserCoins(account, coins);
						if(coinsFundsCallback!=null){
							coinsFundsCallback.onCallback(coins);
						}

					}

				}else if("refreshCoinRate".equals(httpRequest.getTag())){
					JSONObject json=new JSONObject(data);
					int status=json.optInt("status", 0);
					if(status==1){
						JSONObject dataJson=json.optJSONObject("data");
						coinRateCurrency = dataJson.optString("currency");//汇率币种
						// exchange_rate arrives as a string. When it is missing, the default "-1"
						// is parsed, marking the rate as unknown.
						coinExchangeRate = Integer.valueOf(dataJson.optString("exchange_rate","-1"));//汇率兑换, -1表示没获取到汇率
						if(coinsExchangeCallback !=null){
							coinsExchangeCallback.onCallback();
							coinsExchangeCallback =null;
						}
					}

				}else if("refreshCoinPayRate".equals(httpRequest.getTag())){
					JSONObject json=new JSONObject(data);
					int status=json.optInt("status", 0);
					if(status==1){
						JSONObject dataJson=json.optJSONObject("data");
						if(dataJson!=null){
							JSONArray topup = dataJson.optJSONArray("topup");
							if(topup!=null){
								// Each rule list is replaced only when its array is present, so a
								// reply lacking "payout" keeps the previous payout rules.
								coinsPayRates.clear();
								for(int i=0; i<topup.length(); i++){
									PayEntity.CoinsPayRate c= PayEntity.CoinsPayRate.fromJson(topup.optJSONObject(i));
									coinsPayRates.add(c);
								}
							}
							JSONArray payout = dataJson.optJSONArray("payout");
							if(payout!=null){
								coinsAddRates.clear();
								for(int i=0; i<payout.length(); i++){
									PayEntity.CoinsPayRate c= PayEntity.CoinsPayRate.fromJson(payout.optJSONObject(i));
									coinsAddRates.add(c);
								}
							}
						}

					}

				}else if("refreshProductList".equals(httpRequest.getTag())){
					JSONObject json=new JSONObject(data);
					int status=json.optInt("status", 0);
					if(status==1){
						JSONObject dataJson=json.optJSONObject("data");
						if(dataJson!=null && dataJson.length()>0){
							PayEntity.PayProduct p;
							JSONObject productObj;
							String productId;
							// data is an object keyed by product id, and each product is built
							// from its key and value in the JSONObject's key order.
							Iterator<String> iter= dataJson.keys();
							// The list is cleared only after non-empty data arrives, so an empty
							// reply keeps the old cache.
							productList.clear();
							while (iter.hasNext()) {
								productId = iter.next();
								productObj = dataJson.optJSONObject(productId);
								p= PayEntity.PayProduct.fromJson(productId, productObj);
								productList.add(p);
							}
							if (productListCallback != null) {
								try {
									productListCallback.onProducts((SdkHttpRequest)httpRequest, productList);
									// The callback is cleared only when onProducts returns
									// normally. If it throws, the exception is swallowed and the
									// callback stays set.
									productListCallback = null;
								}catch (Exception e){}
							}
						}else {
							if (productListCallback != null) {
								try {
									productListCallback.onProducts((SdkHttpRequest)httpRequest, null);
								}catch (Exception e){}
							}
						}
					}else {
						if (productListCallback != null) {
							try {
								productListCallback.onProducts((SdkHttpRequest)httpRequest, null);
							}catch (Exception e){}
						}
					}

				}else if ("refreshPayCampaign".equals(httpRequest.getTag())) {
					JSONObject json=new JSONObject(data);
					int status=json.optInt("status", 0);
					if(status==1){
						JSONObject dataJson=json.optJSONObject("data");
						if(payChannelCallback!=null){
							payChannelCallback.onCallback((SdkHttpRequest)httpRequest, PayEntity.PayCampaign.fromJson(dataJson));
						}
						// Cleared only on status 1. A non-1 status reports null but leaves the
						// callback in place.
						payChannelCallback=null;
					}else{
						if(payChannelCallback!=null){
							payChannelCallback.onCallback((SdkHttpRequest)httpRequest, null);
						}
					}
				}
			} catch (JSONException e) {
				// A malformed body is only logged, and no callback runs for it.
				e.printStackTrace();
			}
		}
	}
}
