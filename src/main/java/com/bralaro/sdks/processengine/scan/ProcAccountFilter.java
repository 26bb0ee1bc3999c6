package com.bralaro.sdks.processengine.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.processengine.ProcessAdvInfo;
import com.bralaro.sdks.processengine.utils.AccountScanner;

public class ProcAccountFilter extends ProcBaseFilter {

	private AccountScanner mAccountScanner = null;
	
	public ProcAccountFilter(Context ctx) {
		super(ctx);

		// 账户扫描器
		mAccountScanner = new AccountScanner(ctx);
	}

	/**
	 * Account status 0 for any package in the process forces cleanSuggest 1 (not suggested) and
	 * cleanStrategy 0, and the first hit stops the loop. With no hit, prior values pass through and
	 * advResult stays null.
	 */
	@Override
	public FilterResult filter(ActivityManager.RunningAppProcessInfo rpi, FilterResult currentResult) {
		FilterResult result = new FilterResult(currentResult);
		if(rpi.pkgList != null) {
			for(String pkgName : rpi.pkgList) {
				int accountStatus = mAccountScanner.getPackageAccountStatus(pkgName);
				// 状态为 0 表示该包有账户，不建议清理
				if (accountStatus == 0){
					result.cleanSuggest = 1;
					result.cleanStrategy = 0;
					result.advResult = new ProcessAdvInfo();
					result.advResult.description = ProcessAdvInfo.ACCOUT;
					result.advResult.status = 0;
					break;	
				}
			}
		}
		return result;
	}

}
