/*
 * Sets an ADVICE_KEEP result when any package of the process contains contact, clock or weather,
 * ignoring case. The first hit returns at once: a cleanSuggest of 0 becomes 1, other values pass
 * through, and advResult gets a fresh ProcessAdvInfo. With no hit, advResult stays null.
 */
package com.bralaro.sdks.processengine.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.processengine.ProcessAdvInfo;

import java.util.Locale;

public class ProcAdviceKeepFilter extends ProcBaseFilter {

	private String[] mKeywordPkgs = {
			"contact",
			"clock",
			"weather"
	};
	
	public ProcAdviceKeepFilter(Context ctx) {
		super(ctx);
	}
	
	@Override
	public FilterResult filter(ActivityManager.RunningAppProcessInfo rpi, FilterResult currentResult) {
		FilterResult result = new FilterResult(currentResult);
		if(rpi.pkgList != null) {
			for(String pkgName : rpi.pkgList) {
				for (String keyword : mKeywordPkgs)
				{
					// Lowercasing with Locale.US makes a.b.WorldClock match clock whatever the
					// device locale.
					if (pkgName.toLowerCase(Locale.US).contains(keyword))
					{
						if (result.cleanSuggest == 0)
							result.cleanSuggest = 1;
						result.advResult = new ProcessAdvInfo();
						result.advResult.description = ProcessAdvInfo.ADVICE_KEEP;
						result.advResult.status = 1;
						return result;
					}
				}
				
			}
		}
		return result;
	}

}
