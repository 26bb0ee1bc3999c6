/*
 * Checks that Config's host getters follow its static fields: test modes 0, 2 and 1 each select
 * their own hosts, and the server and setting flags each switch the login, pay and web-pay hosts.
 */
package com.bralaro.common;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J40: hosts by mode. */
public class ConfigTest {

	/**
	 * Config's fields are static, so one test's changes would leak into later ones; this puts back
	 * mode 1 with both flags off.
	 */
	@After
	public void reset() {
		Config.isTestMode = 1;
		Config.isThServer = false;
		Config.isThSetting = false;
	}

	@Test
	public void eachModePicksItsHosts() {
		Config.isTestMode = 0;
		assertEquals("http://test.login.alpha-sdk.example", Config.getLoginHost());
		assertEquals("ws://test.ws.alpha-sdk.example/", Config.getWssHost());
		Config.isTestMode = 2;
		assertEquals("http://pre.api.alpha-sdk.example", Config.getPayNewHost());
		assertEquals("http://pre.api.forum.alpha-sdk.example", Config.getForumApiHost());
		Config.isTestMode = 1;
		assertEquals("https://pay.alpha-sdk.example", Config.getPayHost());
		assertEquals("https://gw.alpha-sdk.example", Config.getGWHost());
	}

	@Test
	public void thaiServerRewritesTheDomain() {
		Config.isThServer = true;
		assertEquals("https://login.beta-sdk.example", Config.getLoginHost());
		assertEquals("https://th.pay.beta-sdk.example", Config.getPayHost());
		assertEquals("https://th-epay.gamma-sdk.example", Config.getWebPayHost());
		// Each flag is checked with the other off, because the two flags give different pay and
		// web-pay hosts.
		Config.isThServer = false;
		Config.isThSetting = true;
		assertEquals("https://pay.beta-sdk.example", Config.getPayHost());
		assertEquals("https://vip.pay.alpha-sdk.example", Config.getWebPayHost());
	}
}
