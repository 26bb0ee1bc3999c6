/*
 * Wraps the caller's adapter in HeaderAdapter, which places one row per header before the items.
 * Positions shift by headers times columns cells, both in the adapter and in the click wrapper, so
 * the caller's adapter and listener see item positions. Adding a header sets the adapter again so
 * that the grid rebuilds.
 */
package com.norretro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items. Each header takes a whole row: it is followed by
 * empty cells up to the end of the row. Header rows report ids below 0 to item click listeners.
 */
public class HeaderGridView extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private ListAdapter itemsAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headers.add(view);
		// Before any adapter is set, a new header just waits in the list until setAdapter.
		if (itemsAdapter != null) setAdapter(itemsAdapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		itemsAdapter = adapter;
		// A fresh wrapper is made on each call; itemsAdapter is kept so the wrapper reads the
		// current adapter.
		super.setAdapter(adapter == null ? null : new HeaderAdapter());
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, with 2 headers and 3 columns, position 6 becomes item 0, and
				// position 4 becomes -2 with id -1.
				int item = position - headerCells();
				listener.onItemClick(parent, view, item, item < 0 ? -1 : id);
			}
		});
	}

	private int columns() {
		// Guards against getNumColumns returning 0 or less, so the cell counts and the divisions
		// below always have at least one column.
		return Math.max(1, getNumColumns());
	}

	private int headerCells() {
		return headers.size() * columns();
	}

	private class HeaderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return headerCells() + itemsAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int item = position - headerCells();
			return item < 0 ? null : itemsAdapter.getItem(item);
		}

		@Override
		public long getItemId(int position) {
			int item = position - headerCells();
			return item < 0 ? -1 : itemsAdapter.getItemId(item);
		}

		@Override
		public boolean isEnabled(int position) {
			int item = position - headerCells();
			// Header and blank cells are disabled, so they take no selection or clicks.
			return item >= 0 && itemsAdapter.isEnabled(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int item = position - headerCells();
			if (item >= 0) {
				// Items always get a null convertView, so the wrapped adapter is never handed a
				// header or blank cell to reuse.
				return itemsAdapter.getView(item, null, parent);
			}
			// Only a row's first cell holds the header: with 3 columns, position 3 shows header 1,
			// and positions 4 and 5 are blanks.
			if (position % columns() == 0) {
				View header = headers.get(position / columns());
				// A header that this grid still holds (while it measures) is handed back as it is.
				if (header.getParent() instanceof ViewGroup && header.getParent() != HeaderGridView.this) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				return header;
			}
			// A new invisible view keeps the row's cell count without showing anything.
			View empty = new View(getContext());
			empty.setVisibility(INVISIBLE);
			return empty;
		}
	}
}
