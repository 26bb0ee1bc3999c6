/*
 * Holds one payment request's values, all set through the constructor; afterwards only the amount,
 * the currency and the coins mode can change. copyParam builds a new object with the same values,
 * so a caller can change the amount or currency on the copy and leave the original as it was.
 */
package com.bralaro.define;

import java.io.Serializable;

/**
 * What the game asks to be paid: the role and server it is for, the product and its price.
 */
public class PaymentParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverId;
	private String serverName;
	private String account;
	private String roleId;
	private String roleName;
	private String sku;
	private String productDescription;
	private float amount;
	private String currency;
	private String extra;
	/** 0 no coins, 1 the player pays coins, 2 the coins are too few and are topped up. */
	private int coinsCharge;

	/**
	 * coinsCharge is not a parameter here, so a new object starts at 0, no coins, until
	 * setCoinsCharge is called.
	 */
	public PaymentParam(String serverId, String serverName, String account, String roleId, String roleName,
			String sku, String productDescription, float amount, String currency, String extra) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.account = account;
		this.roleId = roleId;
		this.roleName = roleName;
		this.sku = sku;
		this.productDescription = productDescription;
		this.amount = amount;
		this.currency = currency;
		this.extra = extra;
	}

	public PaymentParam copyParam() {
		PaymentParam copy = new PaymentParam(serverId, serverName, account, roleId, roleName, sku,
				productDescription, amount, currency, extra);
		// The constructor does not take coinsCharge, so it is copied on its own line; without this
		// line every copy would fall back to 0.
		copy.coinsCharge = coinsCharge;
		return copy;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getAccount() {
		return account;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getSku() {
		return sku;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getExtra() {
		return extra;
	}

	public int getCoinsCharge() {
		return coinsCharge;
	}

	public void setCoinsCharge(int coinsCharge) {
		this.coinsCharge = coinsCharge;
	}

	/**
	 * True for both 1 and 2. A negative value counts as no coins, the same as 0.
	 */
	public boolean isCoinsCharge() {
		return coinsCharge > 0;
	}
}
