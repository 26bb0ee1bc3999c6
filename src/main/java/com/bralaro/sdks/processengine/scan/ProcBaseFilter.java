/*
 * Base for per-process filters. Each filter takes a RunningAppProcessInfo and the previous
 * FilterResult and returns a new result, so the output of one filter can feed the next.
 */
package com.bralaro.sdks.processengine.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.processengine.ProcessAdvInfo;

public abstract class ProcBaseFilter {
	Context mContext = null;
	
	public ProcBaseFilter(Context ctx) {
		mContext = ctx;
	}

	public static class FilterResult {
		public FilterResult(){}
		
		/**
		 * Copies only cleanSuggest and cleanStrategy. advResult starts null, so each filter must
		 * set its own.
		 */
		public FilterResult(FilterResult old) {
			cleanSuggest = old.cleanSuggest;
			cleanStrategy = old.cleanStrategy;
		}
		
		int cleanSuggest;
		int cleanStrategy;
		ProcessAdvInfo advResult;
	}

	public abstract FilterResult filter(final ActivityManager.RunningAppProcessInfo rpi, final FilterResult currentResult);

}
