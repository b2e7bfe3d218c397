/*
 * Shows a menu of five buttons whose clicks all open NSFWcontent with a "name" extra of "2_" plus
 * the button's number, 1 to 5. The title bar uses the titlebar layout and shows the label the
 * package manager resolves for this activity's own intent. Its back image and the back key only
 * finish this screen. The activity registers with MyApplication so the home screen's exit can
 * close it too.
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

public class Taxer2 extends Activity implements View.OnClickListener {
	private Context context = this;
	private Button dehdButton;
	private Button detzButton;
	private Button djglButton;
	private Button tyButton;
	private Button fyButton;
	private ImageView backButton;
	/**
	 * Number of the last clicked button, 1 to 5. It is a field, so a click on an id outside the
	 * switch sends whatever value is already stored, which is 0 before any click.
	 */
	private int flag;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/****** 设置自定义标题栏 ******/
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title must be requested before setContentView, and setFeatureInt can only
		// install the titlebar layout after the content is set, so these three calls must keep
		// this order.
		setContentView(R.layout.activity_taxer2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		/**** 把Activity加到MyApplication里 ****/
		MyApplication.getInstance().addActivity(this);

		// 设置Title部分
		initTitlebar();

		// 设置button
		initButton();
	}

	/* Title部分初始化 */
	private void initTitlebar() {
		// 获取ActivityInfo信息
		pmInfo = getPackageManager();
		// Resolving the activity's own launch intent gives its manifest entry, whose label becomes
		// the title text.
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

	private void initButton() {
		dehdButton = (Button) findViewById(R.id.dehd);
		dehdButton.setOnClickListener(this);

		detzButton = (Button) findViewById(R.id.detz);
		detzButton.setOnClickListener(this);

		djglButton = (Button) findViewById(R.id.djgl);
		djglButton.setOnClickListener(this);

		tyButton = (Button) findViewById(R.id.ty);
		tyButton.setOnClickListener(this);

		fyButton = (Button) findViewById(R.id.fy);
		fyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dehd:
			flag = 1;
			break;
		case R.id.detz:
			flag = 2;
			break;
		case R.id.djgl:
			flag = 3;
			break;
		case R.id.ty:
			flag = 4;
			break;
		case R.id.fy:
			flag = 5;
			break;
		default:
			break;
		}

		Intent intent = new Intent();
		intent.setClass(context, NSFWcontent.class);
		Bundle bundle = new Bundle();
		// For example, the detz button sets flag 2 and sends "2_2".
		bundle.putString("name", "2_" + flag);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike Home, back only closes this screen and leaves the rest of the app open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
