/*
 * Adapts consultation entries to rows of title, date and reply status. An isanswer of exactly 1
 * shows "已回复", and any other value shows "未回复". The row-building code is a static package method
 * so that TSJBResultAdapter can share the same layout and holder. setList replaces the backing
 * list and asks the view to redraw.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetor.tax.R;

import java.util.List;

/**
 * 咨询列表适配器：每行显示标题、咨询日期和是否已回复。
 */
public class WSZXAdapter extends BaseAdapter {

	private List<WSZXInfo> list;
	private LayoutInflater inflater;

	public WSZXAdapter(Context context, List<WSZXInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	// 换上工作线程取回的新列表（在主线程调用），列表随之刷新
	public void setList(List<WSZXInfo> list) {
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
		WSZXInfo info = list.get(position);
		return row(inflater, convertView, parent, info.getTitle(), info.getDate(),
				info.getIsanswer() == 1 ? "已回复" : "未回复");
	}

	// 一行：标题、日期和回复状态（投诉结果列表也用这一行）
	static View row(LayoutInflater inflater, View convertView, ViewGroup parent,
			String title, String date, String status) {
		ViewHolder holder;
		// Inflating with the parent but without attaching lets the row take the list's layout
		// params without being added to it. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.zxlist_listitem, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.zxtitle);
			holder.time = (TextView) convertView.findViewById(R.id.zxtime);
			holder.status = (TextView) convertView.findViewById(R.id.zxanswer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(title);
		holder.time.setText(date);
		holder.status.setText(status);
		return convertView;
	}

	/**
	 * Static so that the static row method can create it without an adapter instance.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView status;
	}
}
