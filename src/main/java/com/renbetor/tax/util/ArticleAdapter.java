/*
 * Adapts a list of ArticleInfo to rows showing a title and a time. Inflated rows are reused
 * through a ViewHolder stored as the row's tag. setList replaces the whole list and notifies the
 * view. setTitle is the single hook a subclass overrides to change how the title is drawn.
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
 * 文章列表适配器：每行显示标题和日期。
 */
public class ArticleAdapter extends BaseAdapter {

	private List<ArticleInfo> list;
	private LayoutInflater inflater;

	public ArticleAdapter(Context context, List<ArticleInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	// 换上工作线程取回的新列表（在主线程调用），列表随之刷新
	public void setList(List<ArticleInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives zero rows.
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
		// A recycled row already carries its holder in its tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.result_listitem, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.titletext);
			holder.time = (TextView) convertView.findViewById(R.id.timecontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo info = list.get(position);
		setTitle(holder.title, info.getTitle());
		holder.time.setText(info.getTtime());
		return convertView;
	}

	// 显示标题，子类可改写（如标出关键字）
	protected void setTitle(TextView view, String title) {
		view.setText(title);
	}

	class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
