/*
 * Computes a tax amount from an entered sum and a rate that depends on a contract or register type
 * picked from a drop-down list. The picked index lives in key and indexes two parallel arrays: one
 * gives the button text and the other the rate preset into the rate field. Picking a type in the
 * popup updates key, the rate field and the field labels. The compute button later reads both
 * fields and chooses its formula by that same key. The activity's title comes from its own
 * manifest label.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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

public class PrintTax extends Activity {
	private Context context=this;
	private TextView title,taxvalue,showresult,tpercent;
	private ImageView backButton;
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private Button showlist,compute;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private SimpleAdapter adapter;
	private ListView listView;
	/**
	 * Index into typelist and lvlist; it starts at 0 to match the first type shown on the button
	 * and the first rate preset in initText.
	 */
	private int key;
	private LineEditText value,lv;
	private double taxAmount;
	private InputMethodManager manager;
	/**
	 * typelist and lvlist are read with the same index, so both must keep 14 entries in the same
	 * order. Rates for indices 0 to 11 are per mille of the amount, and those for 12 and 13 are a
	 * sum per piece.
	 */
	private String[] typelist=new String[]{"购销合同","加工承揽合同","建设工程勘察设计合同", "建筑安装工程承包合同","财产租赁合同","货物运输合同", "仓储保管合同","借款合同","财产保合同","技术合同",
			"产权转移书合同","营业账簿-资金帐簿","营业账簿-其他营业账簿","权利、许可证照"};
	private double[] lvlist=new double[]{0.3,0.5,0.5,0.3,1.0,0.5,1.0,0.05,1.0,0.3,0.5,0.5,5.0,5.0};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_print_tax);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initText();
		showlist=(Button) findViewById(R.id.typelist);
		showlist.setText(typelist[0]);
		showlist.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard of whichever view has focus before the list drops down
				// over the form.
				if (PrintTax.this.getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(PrintTax.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        showPopupWindow();
			}
		});
		showresult=(TextView) findViewById(R.id.showresult);
		compute=(Button) findViewById(R.id.compute);
		compute.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (PrintTax.this.getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(PrintTax.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if(value.getText().toString().length()!=0){
					try{
						// An empty amount is caught by the length check; text that is no number in
						// either field, such as a lone point or a cleared rate, ends in the catch.
						double a=Double.parseDouble(value.getText().toString().trim());
						double b=Double.parseDouble(lv.getText().toString().trim());
						// rates are per mille of the amount; the last types are a fixed sum per piece
						if(key==4){
							taxAmount=b/1000*a;
							if(taxAmount<1){
								taxAmount=1;
							}
						}else if(key<12){
							// For example, 10000 at rate 0.3 gives 0.3/1000*10000 = 3.0, shown as
							// "3.00元".
							taxAmount=b/1000*a;
						}else{
							// For example, 3 registers at 5.0 each give 15.0.
							taxAmount=a*b;
						}
						System.out.println("taxAmount = ...."+taxAmount);
						// The BigDecimal takes the double's exact binary value and rounds it
						// half-up to two decimals, so 3.0 prints as 3.00.
						BigDecimal data = new BigDecimal(taxAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
						System.out.println("data = ...."+data);
						showresult.setText(data+"元");
					}catch(NumberFormatException e){
						Toast.makeText(context, "请输入正确的数值！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "请输入金额！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initTitlebar(){
		pmInfo=getPackageManager();
		rInfo=pmInfo.resolveActivity(getIntent(), 0);
		aInfo=rInfo.activityInfo;
		title=(TextView) findViewById(R.id.title);
		// The title is the label this activity carries in the manifest, looked up by resolving the
		// intent that started it.
		title.setText(aInfo.loadLabel(pmInfo));
		backButton=(ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	}
	
	private void initText(){
		value=(LineEditText) findViewById(R.id.value);
		manager.hideSoftInputFromWindow(value.getWindowToken(), 0);
		lv=(LineEditText) findViewById(R.id.lv);
		lv.setText(String.valueOf(lvlist[0]));
		manager.hideSoftInputFromWindow(lv.getWindowToken(), 0);
		tpercent=(TextView) findViewById(R.id.percent);
		taxvalue=(TextView) findViewById(R.id.taxvalue);
	}
	
	private void showPopupWindow() {
		inflater=this.getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_list, null);
        // A new popup is built on every click, with the button's current width and a height that
        // wraps the list.
        popupWindow = new PopupWindow(view ,showlist.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android a popup needs a background drawable before outside touches dismiss it.
        // This color has zero alpha, so the background is transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        adapter=new SimpleAdapter(context,typelist);
        listView=(ListView) view.findViewById(R.id.typelist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The compute listener reads key, so a selection here changes the formula used on
				// the next calculation.
				key=position;
				showlist.setText(typelist[position]);
				lv.setText(String.valueOf(lvlist[position]));
				// Indices above 11 are counted per piece, matching the a*b branch, so the labels
				// and hint switch to a count; the others get back the per-mille wording.
				if(key>11){
					tpercent.setText("元/件");
					taxvalue.setText("账簿数量：");
					value.setHint("请输入账簿数量");
				}else{
					tpercent.setText(R.string.tpercent);
					taxvalue.setText(R.string.taxvalue);
					value.setHint(R.string.inputtax);
				}
				popupWindow.dismiss();
			}
        });
        popupWindow.showAsDropDown(showlist,0,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// A press that reaches the activity itself, outside any view that consumes it, closes the
		// keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
	        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
	        	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
}
