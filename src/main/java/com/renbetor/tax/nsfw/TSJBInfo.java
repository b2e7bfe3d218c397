/*
 * Shows the details of one TSJBResultInfo record passed in the 'info' extra, which is set by the
 * row click in TSJBActivity. The record fills six TextViews: name, submit time, title, content,
 * reply time and reply. initText has to run before the fields are set, because it looks up those
 * views. The title bar label comes from the activity entry that this screen's own intent resolves
 * to.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.TSJBResultInfo;

public class TSJBInfo extends Activity {
	//界面控件
	private TextView title;
	private ImageView backButton;
	private TextView name;
	private TextView tstime;
	private TextView titlecontent;
	private TextView content;
	private TextView hftimecontent;
	private TextView hfcontent;
	//其他变量
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private TSJBResultInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.activity_tsjbinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		//将活动加入活动列表
		MyApplication.getInstance().addActivity(this);
		
		//初始化标题栏
		initTitlebar();
		
		//初始化文本
		initText();
		
		//初始化值
		info=(TSJBResultInfo) getIntent().getExtras().getSerializable("info");
		
		// getDate fills the submit-time field and getReply the reply field; the remaining getters
		// map to views of matching names.
		name.setText(info.getName());
		tstime.setText(info.getDate());
		titlecontent.setText(info.getTitle());
		content.setText(info.getContent());
		hftimecontent.setText(info.getHftime());
		hfcontent.setText(info.getReply());
	}


	
	//初始化标题栏TextView和返回键
	private void initTitlebar(){
		pmInfo=getPackageManager();
		// Resolves this screen's own intent to its activity entry so the title shows the declared
		// label.
		rInfo=pmInfo.resolveActivity(getIntent(), 0);
		aInfo=rInfo.activityInfo;
		//显示标题栏label
		title=(TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		//点击返回后执行代码
		backButton=(ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this detail screen.
				finish();
			}
		});
	}
	
	//初始化文本
	private void initText(){
		//初始化各控件
		name=(TextView) findViewById(R.id.namecontent);
		tstime=(TextView) findViewById(R.id.tstimecontent);
		titlecontent=(TextView) findViewById(R.id.titlecontent);
		content=(TextView) findViewById(R.id.content);
		hftimecontent=(TextView) findViewById(R.id.hftimecontent);
		hfcontent=(TextView) findViewById(R.id.hfcontent);
	}
}
