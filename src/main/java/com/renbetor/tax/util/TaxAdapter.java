package com.renbetor.tax.util;

import android.content.Context;

import com.renbetor.tax.R;

/**
 * 税种列表适配器。行的顺序不能改：TaxCounter按位置打开计算器
 * (0-5 BusinessTax, 6 HouseTax, 7 PrintTax)。
 */
public class TaxAdapter extends SimpleAdapter {

	/**
	 * The array position is what the class note maps to calculators. Inserting or reordering
	 * entries shifts every later one; for example, 房产税 must stay at 6.
	 */
	private static final String[] TAXES = { "营业税", "城市维护建设税", "教育费附加",
			"地方教育费附加", "文化事业建设税", "企业所得税", "房产税", "印花税" };

	public TaxAdapter(Context context) {
		super(context, TAXES, R.layout.tax_type_list);
	}
}
