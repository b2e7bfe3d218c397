package com.renbetor.tax.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetor.tax.R;

/**
 * 税种列表适配器。行的顺序不能改：TaxCounter按位置打开计算器
 * (0-5 BusinessTax, 6 HouseTax, 7 PrintTax)。
 */
public class TaxAdapter extends BaseAdapter {

	private static final String[] TAXES = { "营业税", "城市维护建设税", "教育费附加",
			"地方教育费附加", "文化事业建设税", "企业所得税", "房产税", "印花税" };
	private LayoutInflater inflater;

	public TaxAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TAXES.length;
	}

	@Override
	public Object getItem(int position) {
		return TAXES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.tax_type_list, parent, false);
		((TextView) convertView).setText(TAXES[position]);
		return convertView;
	}
}
