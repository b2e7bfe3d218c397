/*
 * Computes individual income tax, and the amount left after tax, for one of ten income categories
 * picked from a popup list. The compute click handler branches on key. Index 0 subtracts an
 * optional deduction and a threshold, prefilled as 3500, then applies a seven-bracket progressive
 * schedule. Index 1 applies a five-bracket schedule to the whole amount, and every other index
 * takes a flat 20%. Picking a category calls updateView, which shows the deduction and threshold
 * rows only for index 0.
 */
package com.renbetor.tax.swxgj;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.SimpleAdapter;

import java.math.BigDecimal;

/**
 * 个人所得税计算器
 */
public class PersonTax extends Activity {
	private Context context = this;
	private Button showlist;
	private Button compute;
	/**
	 * Index into typelist, shared by the popup listener, updateView and the compute handler; 0
	 * matches the button text set in initView.
	 */
	private int key = 0;
	private LineEditText cashcontent, sxyjcontent, linecontent;
	private InputMethodManager manager;
	private String[] typelist = { "工资、薪金所得", "个体工商户生产、经营所得",
			"对企事业单位的承包经营", "劳务报酬所得", "稿酬所得", "特需权使用费所得", "财产租赁所得",
			"财产转让所得", "利息、股息、红利所得", "偶然所得" };
	private PopupWindow popupWindow;
	private ListView listView;
	private SimpleAdapter adapter;
	private LayoutInflater inflater;
	private TextView sxyj, taxresult, cashresult, startline, word1, word2;
	private ImageView frontline1, frontline2;
	private View line1, line2;
	/**
	 * a, b and c persist between clicks and are overwritten on each computation; b is reset to 0
	 * when its field is empty.
	 */
	private double a = 0;// 输入的金额
	private double b = 0;// 输入的费用扣除
	private double c = 0;// 输入的起征点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_tax);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		MyApplication.getInstance().addActivity(this);
		initView();
		showlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				showPopupWindow();
			}
		});

		compute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					// key 0 and key 1 use bracket schedules through the two compute overloads; all
					// other keys fall to the flat-rate branch below.
					if (key == 0 || key == 1) {
						if (key == 0) {
							// For wages, the amount and the threshold are both required, while the
							// deduction field may be left empty.
							if (cashcontent.getText().toString().length() != 0
									&& linecontent.getText().toString().length() != 0) {
								a = Double.parseDouble(cashcontent.getText()
										.toString());
								// Negative amounts are rejected, but zero is accepted and yields
								// zero tax.
								if (a >= 0) {
									if (sxyjcontent.getText().toString().length() != 0) {
										b = Double.parseDouble(sxyjcontent
												.getText().toString());
									} else {
										b = 0;
									}
									c = Double.parseDouble(linecontent.getText()
											.toString());
									double result = compute(a, b, c);
									// The after-tax figure also removes the deduction. With
									// a=10000, b=1000 and c=3500, taxable income is 5500, so the
									// tax is 5500*0.2-555 = 545 and lastresult is 10000-545-1000 =
									// 8455.
									double lastresult = a - result - b;
									// Tax and net amount are rounded separately, each half-up to
									// two decimals.
									BigDecimal taxdata = new BigDecimal(result)
											.setScale(2, BigDecimal.ROUND_HALF_UP);
									BigDecimal cashdata = new BigDecimal(
											lastresult).setScale(2,
											BigDecimal.ROUND_HALF_UP);
									taxresult.setText(taxdata + "元");
									cashresult.setText(cashdata + "元");

								} else {
									Toast.makeText(context, "请填写正确的数值！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "请填写完整内容！",
										Toast.LENGTH_SHORT).show();
							}
						}else if(key==1){
							// Only the amount is checked here, because updateView hides the
							// deduction and threshold fields for this category.
							if (cashcontent.getText().toString().length() != 0) {
								a=Double.parseDouble(cashcontent
										.getText().toString());
							if(a>=0){
							    // This is the one-argument overload, which uses the
							    // business-income brackets rather than subtracting a deduction and
							    // threshold.
							    double result=compute(a);
							    double lastresult=a-result;
								BigDecimal taxdata = new BigDecimal(result)
										.setScale(2, BigDecimal.ROUND_HALF_UP);
								BigDecimal cashdata = new BigDecimal(
										lastresult).setScale(2,
										BigDecimal.ROUND_HALF_UP);
								taxresult.setText(taxdata + "元");
								cashresult.setText(cashdata + "元");
							}
							else{
								Toast.makeText(context, "请填写正确的数值！",
										Toast.LENGTH_SHORT).show();
							}
							}
							else{
								Toast.makeText(context, "请填写完整内容！",
										Toast.LENGTH_SHORT).show();
							}

						
						}

					} else {
						if (cashcontent.getText().toString().length() != 0) {
							a = Double.parseDouble(cashcontent.getText()
									.toString());
							if (a >= 0) {
								// Every category past index 1 uses a flat 20% on the full amount:
								// a=1000 gives a tax of 200 and 800 left.
								double result = a * 0.2;
								double lastresult = a - result;
								BigDecimal taxdata = new BigDecimal(result)
										.setScale(2, BigDecimal.ROUND_HALF_UP);
								BigDecimal cashdata = new BigDecimal(lastresult)
										.setScale(2, BigDecimal.ROUND_HALF_UP);
								taxresult.setText(taxdata + "元");
								cashresult.setText(cashdata + "元");

							} else {
								Toast.makeText(context, "请填写正确的数值！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "请填写完整内容！",
									Toast.LENGTH_SHORT).show();
						}

					}
				} catch (NumberFormatException e) {
					// A parse failure in any of the three fields ends up here, whichever branch
					// was running.
					Toast.makeText(context, "请填写正确的数值！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 让键盘在触摸其他控件的时候不显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 触屏即收键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		cashcontent = (LineEditText) findViewById(R.id.cashcontent);
		manager.hideSoftInputFromWindow(cashcontent.getWindowToken(), 0);
		sxyjcontent = (LineEditText) findViewById(R.id.sxyjcontent);
		manager.hideSoftInputFromWindow(sxyjcontent.getWindowToken(), 0);
		linecontent = (LineEditText) findViewById(R.id.linecontent);
		// Default threshold for the wage calculation; the user can overwrite it.
		linecontent.setText("3500");
		manager.hideSoftInputFromWindow(linecontent.getWindowToken(), 0);
		showlist = (Button) findViewById(R.id.showlist);
		showlist.setText(typelist[key]);

		compute = (Button) findViewById(R.id.compute);
		taxresult = (TextView) findViewById(R.id.taxresult);
		cashresult = (TextView) findViewById(R.id.cashresult);
		// These views are the extra rows that updateView shows or hides.
		frontline1 = (ImageView) findViewById(R.id.frontline3);
		frontline2 = (ImageView) findViewById(R.id.frontline4);
		sxyj = (TextView) findViewById(R.id.sxyj);
		startline = (TextView) findViewById(R.id.startline);
		word1 = (TextView) findViewById(R.id.word2);
		word2 = (TextView) findViewById(R.id.word3);
		line1 = findViewById(R.id.line2);
		line2 = findViewById(R.id.line3);
	}

	/**
	 * 弹出窗口显示代码
	 */
	private void showPopupWindow() {

		inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_list, null);
		popupWindow = new PopupWindow(view, showlist.getWidth(),
				LayoutParams.WRAP_CONTENT);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 点击弹出窗口外消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		adapter = new SimpleAdapter(context, typelist);
		listView = (ListView) view.findViewById(R.id.typelist);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// key must be set before updateView, because updateView reads it to decide
				// visibility.
				key = arg2;
				updateView();
				showlist.setText(typelist[arg2]);
				popupWindow.dismiss();
			}

		});
		popupWindow.showAsDropDown(showlist, 0, 0);

	}

	/**
	 * 视图的变更
	 */
	private void updateView() {

		// Any index other than 0 hides the rows with GONE, which also removes their space from the
		// layout. The hidden fields keep their text, so switching back to index 0 shows the
		// earlier values again.
		if (key != 0) {
			frontline1.setVisibility(View.GONE);
			frontline2.setVisibility(View.GONE);
			sxyj.setVisibility(View.GONE);
			startline.setVisibility(View.GONE);
			word1.setVisibility(View.GONE);
			word2.setVisibility(View.GONE);
			sxyjcontent.setVisibility(View.GONE);
			linecontent.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

		} else {
			frontline1.setVisibility(View.VISIBLE);
			frontline2.setVisibility(View.VISIBLE);
			sxyj.setVisibility(View.VISIBLE);
			startline.setVisibility(View.VISIBLE);
			word1.setVisibility(View.VISIBLE);
			word2.setVisibility(View.VISIBLE);
			sxyjcontent.setVisibility(View.VISIBLE);
			linecontent.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);

		}
	}

	// 工资、薪金所得按超额累进税率计算
	private double compute(double a, double b, double c) {

		double result;
		// Taxable income is the amount minus the deduction and threshold. Each bracket subtracts a
		// fixed quick deduction, so results meet at the boundaries: at 1500 both 0.03 and 0.1 give
		// 45, and at 4500 both 0.1 and 0.2 give 345.
		double data = a - b - c;
		if (data <= 1500 && data > 0) {
			result = data * 0.03;

		} else if (data > 1500 && data <= 4500) {
			result = data * 0.1 - 105;

		} else if (data > 4500 && data <= 9000) {
			result = data * 0.2 - 555;

		} else if (data > 9000 && data <= 35000) {
			result = data * 0.25 - 1005;

		} else if (data > 35000 && data <= 55000) {
			result = data * 0.3 - 2755;

		} else if (data > 55000 && data <= 80000) {
			result = data * 0.35 - 5505;

		} else if (data > 80000) {
			result = data * 0.45 - 13505;

		} else {
			// Taxable income of zero or below, which includes an amount under the threshold,
			// yields no tax.
			result = 0;
		}
		return result;

	}

	// 个体工商户生产、经营所得的税额计算
	private double compute(double a) {

		double result = 0;
		// The first bracket includes zero. At a=20000 the tax is 2000-750 = 1250, and at the 15000
		// and 30000 boundaries adjacent brackets agree, at 750 and 2250.
		if (a <= 15000) {
			result = a * 0.05;

		} else if (a > 15000 && a <= 30000) {
			result = a * 0.1 - 750;

		} else if (a > 30000 && a <= 60000) {
			result = a * 0.2 - 3750;

		} else if (a > 60000 && a <= 100000) {
			result = a * 0.3 - 9750;

		} else  {
			// Covers everything above 100000; at exactly 100000 both this and the previous formula
			// give 20250.
			result = a * 0.35 - 14750;

		} 
		return result;

	}
}
