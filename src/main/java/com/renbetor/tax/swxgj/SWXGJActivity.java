/*
 * Hosts three child activities as tabs, in this order: TaxCounter, PersonTax and TaxCalendar. They
 * run inside this screen's TabHost through the group's local activity manager. The title bar shows
 * this activity's manifest label, and its back button or the back key finish the whole group.
 * After setup and on every tab change, updateTabHost swaps each indicator's background between a
 * chosen and an unchosen image.
 */
package com.renbetor.tax.swxgj;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

public class SWXGJActivity extends ActivityGroup {	
	private TextView title;
	private ImageView backButton;
	private TabHost tabHost;
	private Intent firstIntent,secondIntent,thirdIntent;
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_swxgj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initTabHost();
	}
	
	
	private void initTitlebar(){
		pmInfo=getPackageManager();
		rInfo=pmInfo.resolveActivity(getIntent(), 0);
		aInfo=rInfo.activityInfo;
		title=(TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		backButton=(ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTabHost(){
		tabHost=(TabHost) findViewById(R.id.tabgroup);
		View firstTab=LayoutInflater.from(this).inflate(R.layout.tab_layout,null);
		View secondTab=LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		View thirdTab=LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		// Passing the LocalActivityManager is required before tabs with intent content can be
		// added, since each tab's content is an activity started inside this group.
		tabHost.setup(this.getLocalActivityManager());
		firstIntent=new Intent(this,TaxCounter.class);
		secondIntent=new Intent(this,PersonTax.class);
		thirdIntent=new Intent(this,TaxCalendar.class);
		// The order of these addTab calls fixes the indices 0, 1 and 2 that updateTabHost uses to
		// pick each indicator's image.
		tabHost.addTab(tabHost.newTabSpec("a_tab").setIndicator(firstTab).setContent(firstIntent));
		tabHost.addTab(tabHost.newTabSpec("b_tab").setIndicator(secondTab).setContent(secondIntent));
		tabHost.addTab(tabHost.newTabSpec("c_tab").setIndicator(thirdTab).setContent(thirdIntent));
		// The change listener fires only on later switches, so the first tab's chosen image is set
		// here once.
		updateTabHost(tabHost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				updateTabHost(tabHost);
			}
		});
	}
	
	/**
	 * The backgrounds depend only on the current tab, so every pass of the loop sets the same
	 * images. Tab 1 or 2 highlights its own indicator, and any other index, tab 0 included,
	 * highlights the first.
	 */
	private void updateTabHost(TabHost tabHost){
		for(int i=0;i<tabHost.getChildCount();i++){
			if(tabHost.getCurrentTab()==1){
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.taxcounter_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.persontax_chosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.taxcalendar_unchosen);
			}else if (tabHost.getCurrentTab()==2){
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.taxcounter_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.persontax_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.taxcalendar_chosen);
			}else{
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.taxcounter_chosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.persontax_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.taxcalendar_unchosen);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing the group also closes the tab activities it hosts.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
