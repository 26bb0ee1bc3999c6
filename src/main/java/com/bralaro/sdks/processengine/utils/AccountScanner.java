package com.bralaro.sdks.processengine.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Which packages hold a signed-in account on the device; killing them could sign the player out.
 */
public class AccountScanner {
	private final Set<String> accountPackages = new HashSet<String>();

	public AccountScanner(Context context) {
		try {
			AccountManager manager = AccountManager.get(context);
			Set<String> types = new HashSet<String>();
			for (Account account : manager.getAccounts()) {
				types.add(account.type);
			}
			for (AuthenticatorDescription description : manager.getAuthenticatorTypes()) {
				if (types.contains(description.type)) {
					accountPackages.add(description.packageName);
				}
			}
		} catch (SecurityException e) {
			// Without the permission no account is seen.
		}
	}

	/** 0 when the package holds an account, 1 when it does not. */
	public int getPackageAccountStatus(String pkgName) {
		return accountPackages.contains(pkgName) ? 0 : 1;
	}
}
