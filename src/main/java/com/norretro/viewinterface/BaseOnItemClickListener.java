package com.norretro.viewinterface;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the SDK's lists; subclasses handle the click in onBaseItemClick.
 */
public abstract class BaseOnItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onBaseItemClick(parent, view, position, id);
	}

	public abstract void onBaseItemClick(AdapterView<?> parent, View view, int position, long id);
}
