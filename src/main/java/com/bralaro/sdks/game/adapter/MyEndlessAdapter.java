package com.bralaro.sdks.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads its next page when its last row is shown: while more can be loaded, a
 * loading row follows the items, and showing it calls loadMoreData().
 */
public abstract class MyEndlessAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected List<T> mItems = new ArrayList<T>();
	private boolean loadMore;

	public MyEndlessAdapter(Context context, Class<T[]> itemsClass) {
		this.mContext = context;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	@Override
	public int getCount() {
		return mItems.size() + (loadMore ? 1 : 0);
	}

	/** The item at position; null for the loading row. */
	@Override
	public T getItem(int position) {
		return position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mItems.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mItems.size()) {
			return getNormalView(position, convertView, parent);
		}
		loadMoreData();
		return convertView != null ? convertView : new ProgressBar(mContext);
	}

	public abstract View getNormalView(int position, View convertView, ViewGroup parent);

	public abstract void loadMoreData();
}
