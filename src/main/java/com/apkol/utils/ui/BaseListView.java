package com.apkol.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 由Helper提供每一行视图的ListView
 */
public class BaseListView extends ListView {

	public interface Helper {
		int getTotalPageCount();

		View getView(int position, View convertView, List<Object> data);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter reads the caller's list directly, so later changes to it show only after the
	 * adapter is notified.
	 */
	public void setAdapter(final List<Object> data, final Helper helper) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, so ids shift when rows are inserted or removed.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return helper.getView(position, convertView, data);
			}
		});
	}
}
