/*
 * Upload record: form fields, plus the host and path that SendThread posts them to.
 */
package com.bralaro.tracker;

import java.util.Hashtable;

public interface TrackData {
	
	public Hashtable<String, String> makeData();
	
	public String getApiHost();
	
	public String getApiMethod();

}
