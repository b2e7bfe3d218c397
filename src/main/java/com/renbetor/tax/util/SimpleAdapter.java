/*
 * Shows an array of strings, one per row, casting each row straight to TextView. The public
 * constructor uses popup_listitem, while subclasses pick their own row layout through the
 * protected one.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetor.tax.R;

/**
 * 下拉选择框的适配器：每个字符串一行。
 */
public class SimpleAdapter extends BaseAdapter {

	private String[] items;
	private LayoutInflater inflater;
	private int layout;

	public SimpleAdapter(Context context, String[] items) {
		this(context, items, R.layout.popup_listitem);
	}

	// 行布局的根是一个TextView
	protected SimpleAdapter(Context context, String[] items, int layout) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is replaced. The layout's root must
		// therefore be a TextView, or the cast fails.
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		((TextView) convertView).setText(items[position]);
		return convertView;
	}
}
