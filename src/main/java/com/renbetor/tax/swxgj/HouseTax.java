/*
 * Computes a property tax from an amount the user types and a percent rate field that is prefilled
 * from the chosen property category. onCreate sets up the custom title bar and the two edit
 * fields, then wires two buttons. The category button opens a popup list; picking an entry sets
 * key and rewrites the rate field from the same index of lvlist. The compute button reads both
 * fields, applies the formula selected by key and shows the tax rounded to cents.
 */
package com.renbetor.tax.swxgj;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
 * 房产税计算器的功能实现
 */
public class HouseTax extends Activity {
	private Context context = this;
	private LineEditText lv;
	/**
	 * Index of the chosen category into typelist and lvlist. It starts at 0 to match the default
	 * button text and the rate written by initEditText.
	 */
	private int key;
	private double taxAmount;
	private ImageView backButton;
	private InputMethodManager manager;
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	private LineEditText value;
	private Button compute, showlist;
	private TextView title, showresult;

	/**
	 * typelist and lvlist are parallel arrays indexed by key. Each lvlist entry is a percent value
	 * placed in the editable rate field, not a fraction.
	 */
	private String[] typelist = { "生产经营单位的房产", "出租的房产" };
	private double lvlist[] = { 1.2, 12 };
	private PopupWindow popupWindow;
	private ListView listView;
	private SimpleAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, and setFeatureInt can only
		// install its layout after the content is set, so these three calls must stay in this
		// order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_house_tax);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		// initEditText uses manager, so the input method service must be fetched before this call.
		initEditText();

		showlist = (Button) findViewById(R.id.typelist);

		showlist.setText(typelist[0]);
		showlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showPopupWindow();
			}
		});

		showresult = (TextView) findViewById(R.id.showresult);
		compute = (Button) findViewById(R.id.compute);
			compute.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					// Whitespace-only input passes this length check, but trim leaves an empty
					// string, so parseDouble throws and the catch shows the invalid-number toast.
					if(value.getText().toString().length()!=0){
						try{
							double a,b;
							a=Double.parseDouble(value.getText().toString().trim());
							// The rate field is user-editable, so it can also fail to parse; that
							// failure reaches the same catch.
							b=Double.parseDouble(lv.getText().toString().trim());
							// For category 0, the rate is applied to 70% of the amount: a=100000,
							// b=1.2 gives 100000*0.0084 = 840. For category 1, the rate applies to
							// the full amount: a=10000, b=12 gives 1200.
							if(key==0){
								taxAmount=(a*(b*0.7/100));
							}
							else{
								taxAmount=(a*(b/100f));
							}

							// The result is rounded half-up to cents before display. new
							// BigDecimal(double) starts from the exact binary value of taxAmount.
							BigDecimal data=new BigDecimal(taxAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
							// With scale 2, the string form always has two decimals, so 840 is
							// shown as 840.00元.
							showresult.setText(data+"元");
						}catch(NumberFormatException e){
							Toast.makeText(context, "请输入正确的数值！", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(context, "请输入金额！", Toast.LENGTH_SHORT).show();
					}
				
				}
			});
		
	}

	/**
	 * 初始化自定义标题栏
	 */
	private void initTitlebar() {
		// The title text is the label of the activity that the launching intent resolves to, as
		// declared for it in the manifest.
		pmInfo = this.getPackageManager();
		rInfo = pmInfo.resolveActivity(this.getIntent(), 0);
		aInfo = rInfo.activityInfo;

		title = (TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化编辑框
	 */
	private void initEditText() {
		value = (LineEditText) findViewById(R.id.value);

		manager.hideSoftInputFromWindow(value.getWindowToken(), 0);

		lv = (LineEditText) findViewById(R.id.lv);
		lv.setText(String.valueOf(lvlist[0]));
		manager.hideSoftInputFromWindow(lv.getWindowToken(), 0);
	}

	/**
	 * 弹出窗口显示代码
	 */
	private void showPopupWindow() {

		// A new popup and adapter are built on every click. The width copies the category button,
		// which has been measured by the time it can be clicked.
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
				// Choosing a category replaces any rate the user typed with the default for that
				// category. It leaves the previous result on screen until compute is pressed
				// again.
				key = arg2;
				showlist.setText(typelist[arg2]);
				lv.setText(String.valueOf(lvlist[arg2]));
				popupWindow.dismiss();

			}
		});
		popupWindow.showAsDropDown(showlist, 0, 0);

	}
	/**
	 * 让键盘在触摸其他控件的时候不显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This handler sees only touches that no child view consumed. It hides the keyboard on the
		// initial press and still passes the event to the default handling.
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the activity; repeated events from a held key
		// fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
