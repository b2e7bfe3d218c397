/*
 * Shows a menu screen with four buttons, each of which starts its own screen: CJFWActivity,
 * FPCXActivity, TSJBActivity or WSZXActivity. The title bar shows the label declared for whichever
 * activity this screen's own launching intent resolves to. onCreate must request the custom title
 * before setContentView and set the title layout after it. It then registers the screen with
 * MyApplication and wires up the title bar and the buttons. Back, whether from the title bar icon
 * or the hardware key, only finishes this screen.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

public class NSFWActivity extends Activity implements OnClickListener {
	//界面控件
	private Button cjfwButton;
	private Button wszxButton;
	private Button fpcxButton;
	private Button tsjbButton;
	private TextView title;
	private ImageView backButton;
	private View empty;
	//其他变量
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private Context context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// called after it, or the titlebar layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.activity_nsfw);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		//将活动加入活动列表
		MyApplication.getInstance().addActivity(this);
		
		//初始化标题栏
		initTitlebar();
		//初始化按键
		initButton();

	}
	
	//初始化标题栏TextView和返回键
	private void initTitlebar(){
		pmInfo=getPackageManager();
		// Resolves the launching intent back to an activity entry so the title can show its
		// declared label; a null result here would fail on the next line.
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
				finish();
			}
		});
	}
	
	//初始化按键
	private void initButton(){
		//初始化四个功能按键
		cjfwButton=(Button) findViewById(R.id.cjfw);
		cjfwButton.setOnClickListener(this);
		fpcxButton=(Button) findViewById(R.id.fpcx);
		fpcxButton.setOnClickListener(this);
		tsjbButton=(Button) findViewById(R.id.tsjb);
		tsjbButton.setOnClickListener(this);
		wszxButton=(Button) findViewById(R.id.wszx);
		wszxButton.setOnClickListener(this);
		//设置空按键的背景透明
		empty=findViewById(R.id.empty);
		// Alpha 0 makes the placeholder view's background fully transparent while the view still
		// takes its place in the layout.
		empty.getBackground().setAlpha(0);
	}

	//按键监听事件
	@Override
	public void onClick(View v) {
		// One listener serves all four buttons; a click from any other id matches no case and does
		// nothing.
		switch(v.getId()){
		case R.id.cjfw:
			//跳到CJFWActivity
			Intent intent1=new Intent();
			intent1.setClass(context, CJFWActivity.class);
			startActivity(intent1);
			break;
		case R.id.fpcx:
			//跳到FPCXActivity
			Intent intent2=new Intent();
			intent2.setClass(context, FPCXActivity.class);
			startActivity(intent2);
			break;
		case R.id.tsjb:
			//跳到TSJBActivity
			Intent intent3=new Intent();
			intent3.setClass(context, TSJBActivity.class);
			startActivity(intent3);
			break;
		case R.id.wszx:
			//跳到WSZXActivity
			Intent intent4=new Intent();
			intent4.setClass(context, WSZXActivity.class);
			startActivity(intent4);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyUp = false;
		// Only the first down event of Back finishes the screen; key repeats and all other keys go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			bKeyUp = true;
		}
		if(!bKeyUp)
			bKeyUp = super.onKeyDown(keyCode, event);
		return bKeyUp;
	}

}
