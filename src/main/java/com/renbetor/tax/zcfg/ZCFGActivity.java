/*
 * Hosts three tabs, each running its own activity inside this ActivityGroup: the two article lists
 * and InfoSearch. The title bar shows this activity's manifest label and closes it on tap. After
 * every tab change, updateTabHost repaints each tab with a chosen or unchosen drawable, so only
 * the current tab looks selected. The back key goes to Home and closes this screen.
 */
package com.renbetor.tax.zcfg;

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

public class ZCFGActivity extends ActivityGroup{
	private Context context = ZCFGActivity.this;
	private TabHost tabHost;
	private Intent firstIntent;
	private Intent secondIntent;
	private Intent thirdIntent;
	
	private ImageView backButton;
	private TextView title; //标题
	//获取包管理器    
	private PackageManager pmInfo;
	//获取activity的信息    
	private ResolveInfo rInfo;    
	private ActivityInfo aInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, and setFeatureInt must come after
		// it to install the titlebar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	//设置带有自定义标题栏的窗口
        setContentView(R.layout.activity_zcfg);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        		R.layout.titlebar);
        MyApplication.getInstance().addActivity(this);
        initTitlebar();
		initTabHost();
	}

	private void initTitlebar() {
        pmInfo = getPackageManager();    
        // The launching intent is resolved to this activity's manifest entry so that its label can
        // be shown as the title.
        rInfo = pmInfo.resolveActivity(getIntent(), 0);
        aInfo = rInfo.activityInfo;
        title = (TextView)findViewById(R.id.title);
        title.setText(aInfo.loadLabel(pmInfo));
        backButton = (ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without starting Home, unlike the back key below.
				finish();
			}
		});
	}
	
	private void initTabHost(){
		tabHost = (TabHost)findViewById(R.id.tabgroup);	//获取标签布局，切换标签时改变背景
		View tab1=LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		View tab2=LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		View tab3=LayoutInflater.from(this).inflate(R.layout.tab_layout, null);

		// Setup with the local activity manager lets tabs take Intent content and embed the listed
		// activities.
		tabHost.setup(this.getLocalActivityManager());
		firstIntent = new Intent(this,FirstInfoList.class);
		secondIntent = new Intent(this,SecondInfoList.class);
		thirdIntent = new Intent(this, InfoSearch.class);
		// Tabs are added in the index order 0, 1, 2 that updateTabHost assumes.
		tabHost.addTab(tabHost.newTabSpec("a_tab").setIndicator(tab1).setContent(firstIntent));
		tabHost.addTab(tabHost.newTabSpec("b_tab").setIndicator(tab2).setContent(secondIntent));
		tabHost.addTab(tabHost.newTabSpec("c_tab").setIndicator(tab3).setContent(thirdIntent));
		updateTabHost(tabHost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabHost(tabHost); 
			}
		});
	}

	/**
	 * Any current index other than 1 or 2, including 0, highlights the first tab; the other two
	 * tabs always get their unchosen drawables.
	 */
	private void updateTabHost(TabHost tabHost){
		for(int i = 0;i<tabHost.getChildCount();i++){			
			if(tabHost.getCurrentTab() == 1){
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxfg_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.yhzc_chosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zccx_unchosen);
			}
			else if(tabHost.getCurrentTab() == 2){
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxfg_unchosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.yhzc_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zccx_chosen);
			}
			else{
				tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.zxfg_chosen);
				tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.yhzc_unchosen);
				tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.zccx_unchosen);
				}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first press-down, so a held key does not start Home repeatedly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			Intent intent=new Intent();
			intent.setClass(context, Home.class);
			startActivity(intent);
			finish();
		}
		// The event is still passed on after finish().
		return super.dispatchKeyEvent(event);
	}
}
