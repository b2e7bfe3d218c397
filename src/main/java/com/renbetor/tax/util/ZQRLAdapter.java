/*
 * Fills a list with twelve rows, one for each month. Each row shows its month number (position
 * plus one) and the matching string from the array. The number of the current month is drawn in
 * one color and every other number in another.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetor.tax.R;

import java.util.Calendar;

public class ZQRLAdapter extends BaseAdapter {
	
	private String[] mlist;
	private LayoutInflater inflater;
	
	public ZQRLAdapter(Context context,String[] mlist) {
		this.mlist = mlist;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The count is always 12, whatever the array's length, so the array needs at least 12
		// entries or getItem and getView throw ArrayIndexOutOfBoundsException.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return mlist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vhHolder = null;
		// The calendar is read on every bind, so the highlight follows the clock at the moment a
		// row is drawn.
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;//Calendar的月份从0起算,所以需要加一
		// Inflated rows keep their ViewHolder as the tag, so a recycled row skips the findViewById
		// lookups.
		if(convertView == null){
			vhHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.zqrl_listitem, null);
			vhHolder.number = (TextView)convertView.findViewById(R.id.number);
			vhHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(vhHolder);
		}else{
			vhHolder = (ViewHolder) convertView.getTag();
		}
		//实现逻辑,当前月份的条目文字颜色显示为橙色
		int m = position+1;
		vhHolder.number.setText(m+"");
		// For example, in March month is 3, so only position 2 (label "3") takes the highlight
		// color.
		if(month==position+1){
			vhHolder.number.setTextColor(Color.parseColor("#FF7F00"));
		}else{
			vhHolder.number.setTextColor(Color.parseColor("#1C86EE"));
		}
		vhHolder.content.setText(mlist[position]);
		return convertView;
	}

	class ViewHolder{
		public TextView number;
		public TextView content;
	}
	
}
