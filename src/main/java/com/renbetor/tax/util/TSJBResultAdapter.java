/*
 * Adapts complaint results to the row layout shared with WSZXAdapter and shows the stored status
 * string as it is. Rows are built and recycled by WSZXAdapter.row, so both lists look the same.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 投诉举报结果适配器：每行显示标题、回复状态和投诉日期。
 */
public class TSJBResultAdapter extends BaseAdapter {

	private List<TSJBResultInfo> list;
	private LayoutInflater inflater;

	public TSJBResultAdapter(Context context, List<TSJBResultInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	// 换上工作线程取回的新列表（在主线程调用），列表随之刷新
	public void setList(List<TSJBResultInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TSJBResultInfo info = list.get(position);
		// The arguments follow row's order of title, date, status. Swapping the last two would put
		// the status in the time view.
		return WSZXAdapter.row(inflater, convertView, parent, info.getTitle(), info.getDate(),
				info.getStatus());
	}
}
