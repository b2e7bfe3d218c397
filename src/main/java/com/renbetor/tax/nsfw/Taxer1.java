/*
 * Shows a menu with three buttons, each opening one of the sub-menus Taxer1_2_1, Taxer1_2_2 or
 * Taxer1_2_3. onCreate sets up the custom title bar and registers the screen with MyApplication,
 * then wires the title and the buttons. The activity itself is the click listener and picks the
 * target screen from the view id.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

public class Taxer1 extends Activity implements View.OnClickListener {
	private Context context = this;
	private Button swdjButton;
	private Button sbnsButton;
	private Button fpglButton;
	private ImageView backButton;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/****** 设置自定义标题栏 ******/
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_taxer1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		/**** 把Activity加到MyApplication里 ****/
		MyApplication.getInstance().addActivity(this);

		// 设置Title部分
		initTitlebar();

		// 设置button
		initButton();
	}

	/* 导航栏Title部分初始化 */
	private void initTitlebar() {
		// 获取ActivityInfo信息
		pmInfo = getPackageManager();
		// Resolves the intent that started this screen, so the title shows the label declared for
		// this activity.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		// 设置标题
		title = (TextView) this.findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		// 设置返回按钮
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* Button初始化部分 */
	private void initButton() {
		swdjButton = (Button) findViewById(R.id.button1);
		// All three buttons share this activity as their listener, so onClick tells them apart by
		// id.
		swdjButton.setOnClickListener(this);
		sbnsButton = (Button) findViewById(R.id.button2);
		sbnsButton.setOnClickListener(this);
		fpglButton = (Button) findViewById(R.id.button3);
		fpglButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each id starts its own sub-menu with an explicit class; an unknown id falls to default
		// and starts nothing.
		switch (v.getId()) {
		case R.id.button1:
			Intent intent1 = new Intent();
			intent1.setClass(context, Taxer1_2_1.class);
			startActivity(intent1);
			break;
		case R.id.button2:
			Intent intent2 = new Intent();
			intent2.setClass(context, Taxer1_2_2.class);
			startActivity(intent2);
			break;
		case R.id.button3:
			Intent intent3 = new Intent();
			intent3.setClass(context, Taxer1_2_3.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press closes the screen and consumes the key; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	 
}
