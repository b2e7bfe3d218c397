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
 * 投诉举报结果适配器：每行显示标题、回复状态和投诉日期。
 */
public class TSJBResultAdapter extends BaseAdapter {

	private List<TSJBResultInfo> list;
	private LayoutInflater inflater;

	public TSJBResultAdapter(Context context, List<TSJBResultInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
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
		TSJBResultInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.time.setText(info.getDate());
		holder.status.setText(info.getStatus());
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView status;
	}
}
