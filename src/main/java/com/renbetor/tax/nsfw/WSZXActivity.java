/*
 * Hosts the consultation screen as a three-tab activity group whose tabs embed ZXList, MyZx and
 * ZXSearch through the group's local activity manager. onCreate first sets up the custom title
 * bar: its text is the label of this activity's manifest entry, the back button finishes, and the
 * form button opens ZXcontent. It then builds the tabs and restyles all three tab indicators each
 * time the selection changes. The window-feature calls in onCreate must run in their current order
 * around setContentView.
 */
package com.renbetor.tax.nsfw;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

/**
 * 网上咨询主界面Activity
 */
public class WSZXActivity extends ActivityGroup {

	private TabHost tabHost;
	private Intent firstIntent, secondIntent, thirdIntent;
	private TextView title;
	private ImageView backButton;
	private ImageView formButton;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	/**
	 * Captured at construction so the anonymous click listeners can start activities with this
	 * activity rather than with the listener object.
	 */
	private Context context = WSZXActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; setFeatureInt
		// then puts tsjb_titlebar into the custom title area, where initTitlebar finds its views.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_wszx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tsjb_titlebar);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initTabHost();
	}

	// 初始化标题栏
	private void initTitlebar() {
		pmInfo = getPackageManager();
		// Resolving the launching intent yields this activity's manifest entry, whose label
		// becomes the title; this relies on the intent resolving to a non-null result.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(rInfo.activityInfo.loadLabel(pmInfo));

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			// 关闭当前界面
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		formButton = (ImageView) findViewById(R.id.formButton);
		formButton.setOnClickListener(new OnClickListener() {

			// 跳转至税务咨询界面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ZXcontent.class);
				startActivity(intent);
			}
		});
	}

	// 初始化TabHost组件
	private void initTabHost() {
		tabHost = (TabHost) findViewById(R.id.tabgroup);

		// 三个TabHost按钮选项
		View indicator1 = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		View indicator2 = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		View indicator3 = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);

		// 初始化TabHost
		tabHost.setup(getLocalActivityManager());

		// 设置显示内容的Intent
		firstIntent = new Intent(this, ZXList.class);
		secondIntent = new Intent(this, MyZx.class);
		thirdIntent = new Intent(this, ZXSearch.class);

		// 添加一个Tab
		tabHost.addTab(tabHost.newTabSpec("a_tab").setIndicator(indicator1).setContent(firstIntent));
		tabHost.addTab(tabHost.newTabSpec("b_tab").setIndicator(indicator2).setContent(secondIntent));
		tabHost.addTab(tabHost.newTabSpec("c_tab").setIndicator(indicator3).setContent(thirdIntent));

		// 设置默认显示
		updateTabHost(tabHost);

		// 监听Tab的切换事件
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabHost(tabHost);
			}
		});
	}

	// 更新TabHost的显示样式，当前Tab选中与未选中状态的设置
	private void updateTabHost(TabHost tabHost) {
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			// The current index decides which indicator gets its chosen drawable; for example,
			// selecting c_tab gives index 2, so only zxsearch_chosen is set, and any index other
			// than 1 or 2 styles tab 0 as chosen.
			if (tabHost.getCurrentTab() == 1) {
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxlist_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.myzx_chosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zxsearch_unchosen);
			} else if (tabHost.getCurrentTab() == 2) {
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxlist_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.myzx_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zxsearch_chosen);
			} else {
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxlist_chosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.myzx_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zxsearch_unchosen);
			}
		}
	}

	// 回退，关闭当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of zero means only the first back press finishes the screen,
		// not the repeats from holding the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
