/*
 * Hosts three tabs under a custom title bar, each running its own activity (Reminder,
 * Notification, PoiList) inside this group through the local activity manager. onCreate sets up
 * the window, registers with the MyApplication instance, then builds the title bar and the tabs.
 * Every tab change resets the three tab backgrounds so the selected tab shows its chosen image.
 * Both the title bar's back image and the hardware back key open Home and finish this group.
 */
package com.renbetor.tax.swzx;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.home.Home;
import com.renbetor.tax.util.MyApplication;

public class SWZXActivity extends ActivityGroup {
	private Context context = this;
	private ActivityInfo aInfo;
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private TextView title;
	private ImageView backButton;
	private TabHost tabHost;

	private Intent firstIntent;
	private Intent secondIntent;
	private Intent thirdIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set after it,
		// as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_swzx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initTabHost();
	}

	private void initTitlebar() {
		pmInfo = getPackageManager();
		// Resolves the intent that started this activity so the title shows that activity's
		// manifest label.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, Home.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(R.id.tabgroup);
		// Three separate inflations, since one view can have only one parent and so serve as the
		// indicator of one tab.
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.tab_layout, null);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.tab_layout, null);
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.tab_layout, null);
		// Passing the local activity manager lets setContent take an Intent, so each tab runs an
		// activity inside this group; setup must come before addTab.
		tabHost.setup(getLocalActivityManager());
		firstIntent = new Intent(this, Reminder.class);
		secondIntent = new Intent(this, Notification.class);
		thirdIntent = new Intent(this, PoiList.class);
		tabHost.addTab(tabHost.newTabSpec("a_tab").setIndicator(view1)
				.setContent(firstIntent));
		tabHost.addTab(tabHost.newTabSpec("b_tab").setIndicator(view2)
				.setContent(secondIntent));
		tabHost.addTab(tabHost.newTabSpec("c_tab").setIndicator(view3)
				.setContent(thirdIntent));
		// Called once here because the listener is set afterwards and fires only on later changes,
		// so tab 0 shows its chosen image at start.
		updateTabHost(tabHost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				updateTabHost(tabHost);
			}

		});
	}

	/**
	 * Maps the current tab to backgrounds: 1 chooses the tzgg image, 2 the bsdt image, and any
	 * other index, including 0, the bstx image; each pass of the loop applies the same settings.
	 */
	private void updateTabHost(TabHost tabHost) {
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			if (tabHost.getCurrentTab() == 1) {
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.bstx_unchosen);
				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tzgg_chosen);
				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.bsdt_unchosen);
			} else if (tabHost.getCurrentTab() == 2) {
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.bstx_unchosen);
				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tzgg_unchosen);
				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.bsdt_chosen);
			} else {
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.bstx_chosen);
				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tzgg_unchosen);
				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.bsdt_unchosen);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first back press (down, no repeat); the event is still passed to super
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(context, Home.class);
			startActivity(intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
