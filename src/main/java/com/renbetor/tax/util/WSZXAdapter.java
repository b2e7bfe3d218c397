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
			holder.answer = (TextView) convertView.findViewById(R.id.zxanswer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WSZXInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.time.setText(info.getDate());
		holder.answer.setText(info.getIsanswer() == 1 ? "已回复" : "未回复");
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView answer;
	}
}
