package com.norretro.viewinterface;

/**
 * A page of an SDK dialog.
 */
public interface BaseSdkView {

	/** Goes back inside the page; false when there is nothing to go back to. */
	boolean doViewGoBack();
}
