/*
 * Computes a tax as an entered amount times a percentage rate, for one of six tax kinds chosen by
 * the int extra "key" from the launching intent. initView sets the title and fills the type button
 * and rate field from entry 0 of the matching table. The type button opens a dropdown of that
 * table's types; picking one copies its name and rate into the button and the rate field. The
 * compute button parses the amount and the rate field and shows the result rounded half-up to two
 * decimals, followed by 元.
 */
package com.renbetor.tax.swxgj;

import android.app.Activity;
import android.content.Context;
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

public class BusinessTax extends Activity {

	/**
	 * Picks the table pair in both initView and showPopupWindow: 0 to 5 select typelist1/lvlist1
	 * through typelist6/lvlist6, and any other value matches no case.
	 */
	private int key;
	private Context context = this;
	private TextView title;
	private ImageView backButton;
	private Button showlist;
	private PopupWindow popupWindow;
	private ListView listView;
	private TextView showresult;
	private InputMethodManager manager;
	/**
	 * Set in showPopupWindow. The tapped list position indexes both arrays, so each type's rate
	 * sits at the same index as the type.
	 */
	private String[] typelist;// 所选类型
	private double[] lvlist;// 所选类型对应的税率
	private SimpleAdapter adapter;
	private LineEditText value;
	private LineEditText lv;
	private Button compute;
	private LayoutInflater inflater;

	/**
	 * Each typelistN is parallel to lvlistN, with rates in percent; for example, the second entry
	 * of typelist1 pairs with 5. Each pair must keep equal lengths, because a list position
	 * indexes both arrays.
	 */
	private String[] typelist1 = { "建筑业", "金融保险业", "邮电通信业", "文化体育业", "娱乐业-高尔夫",
			"娱乐业-其他", "服务业", "转让无形资产", "销售不动产" };
	private double[] lvlist1 = { 3, 5, 3, 3, 10, 5, 5, 5, 5 };
	private String[] typelist2 = { "城市市区", "县城乡镇", "其他地区" };
	private double[] lvlist2 = { 7, 5, 1 };
	private String[] typelist3 = { "教育费附加" };
	private double[] lvlist3 = { 3 };
	private String[] typelist4 = { "地方教育费附加" };
	private double[] lvlist4 = { 2 };
	private String[] typelist5 = { "文化事业建设税" };
	private double[] lvlist5 = { 3 };
	private String[] typelist6 = { "一般企业", "小型微利企业", "高新技术企业" };
	private double[] lvlist6 = { 25, 20, 15 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_business_tax);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		MyApplication.getInstance().addActivity(this);
		key = this.getIntent().getExtras().getInt("key");
		initView();
		showlist.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showPopupWindow();
			}
		});
		showresult = (TextView) this.findViewById(R.id.showresult);
		compute = (Button) this.findViewById(R.id.compute);
		compute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// An empty amount shows a prompt. A negative amount shows an error toast, and so
				// does text that Double.parseDouble rejects in either the amount or the rate
				// field.
				if(value.getText().toString().length()!=0){
					try{
						double amount = Double.parseDouble(value.getText().toString().trim());
						if(amount>=0){
							// The rate field is read again on every compute, so a rate typed by
							// hand is used as well. Example: an amount of 1000 with a rate of 3.0
							// gives 0.03 × 1000 = 30, shown as 30.00元.
							double tax = (Double.parseDouble(lv.getText().toString()
									.trim()) / 100)
									* amount;
						// new BigDecimal(double) keeps the exact binary value of tax, so the
						// half-up rounding to two places acts on that value rather than on its
						// decimal text.
						BigDecimal data = new BigDecimal(tax).setScale(2,
								BigDecimal.ROUND_HALF_UP);
						showresult.setText(data + "元");
						}
						else{
							Toast.makeText(context, "请输入正确的金额！", Toast.LENGTH_SHORT).show();
						}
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

	private void initView() {

		title = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		value = (LineEditText) findViewById(R.id.value);
		manager.hideSoftInputFromWindow(value.getWindowToken(), 0);
		
		lv = (LineEditText) findViewById(R.id.lv);
		manager.hideSoftInputFromWindow(lv.getWindowToken(), 0);
		showlist = (Button) findViewById(R.id.typelist);

		// Shows the first entry of the chosen table, so the rate field already holds a rate before
		// the dropdown is ever opened.
		switch (key) {
		case 0:
			title.setText("营业税");
			showlist.setText(typelist1[0]);
			// String.valueOf on a double gives text such as 3.0, which compute parses back.
			lv.setText(String.valueOf(lvlist1[0]));
			break;
		case 1:
			title.setText("城市维护建设税");
			showlist.setText(typelist2[0]);
			lv.setText(String.valueOf(lvlist2[0]));
			break;
		case 2:
			title.setText("教育费附加");
			showlist.setText(typelist3[0]);
			lv.setText(String.valueOf(lvlist3[0]));
			break;
		case 3:
			title.setText("地方教育费附加");
			showlist.setText(typelist4[0]);
			lv.setText(String.valueOf(lvlist4[0]));
			break;
		case 4:
			title.setText("文化事业建设税");
			showlist.setText(typelist5[0]);
			lv.setText(String.valueOf(lvlist5[0]));
			break;
		case 5:
			title.setText("企业所得税");
			showlist.setText(typelist6[0]);
			lv.setText(String.valueOf(lvlist6[0]));
			break;

		}

	}

	// 显示PopupWindow
	private void showPopupWindow() {
		inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_list, null);
		// The dropdown is as wide as the type button and as tall as its rows need.
		popupWindow = new PopupWindow(view, showlist.getWidth(),
				LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with a background drawable, let a touch
		// outside close the popup. As ARGB, 0xffffff has alpha 0, so the background draws nothing.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		// Repeats initView's choice of table by key, so the list matches the defaults already
		// shown.
		switch (key) {
		case 0:
			typelist = typelist1;
			lvlist = lvlist1;
			break;
		case 1:
			typelist = typelist2;
			lvlist = lvlist2;
			break;
		case 2:
			typelist = typelist3;
			lvlist = lvlist3;
			break;
		case 3:
			typelist = typelist4;
			lvlist = lvlist4;
			break;
		case 4:
			typelist = typelist5;
			lvlist = lvlist5;
			break;
		case 5:
			typelist = typelist6;
			lvlist = lvlist6;
			break;

		}
		// A new popup and a new adapter are built each time the button is tapped.
		adapter = new SimpleAdapter(context, typelist);
		listView = (ListView) view.findViewById(R.id.typelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, and it indexes both parallel arrays.
				showlist.setText(typelist[arg2]);
				lv.setText(String.valueOf(lvlist[arg2]));
				popupWindow.dismiss();
			}

		});
		popupWindow.showAsDropDown(showlist, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that no view consumes hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
