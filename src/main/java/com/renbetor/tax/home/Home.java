/*
 * Shows the home screen with five buttons, each opening one module's activity. onCreate binds
 * every button to the same onClick, which maps the clicked id to a target class and starts it with
 * an explicit intent; an unknown id returns before any intent is built. The activity registers
 * with MyApplication so the back key can close everything at once.
 */
package com.renbetor.tax.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renbetor.tax.R;
import com.renbetor.tax.bszn.BSZNActivity;
import com.renbetor.tax.nsfw.NSFWActivity;
import com.renbetor.tax.swxgj.SWXGJActivity;
import com.renbetor.tax.swzx.SWZXActivity;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.zcfg.ZCFGActivity;

/**
 * 首页：五个模块的入口，返回键退出整个应用。
 */
public class Home extends Activity implements View.OnClickListener {
	/**
	 * Held as a field so the click handler can pass the activity itself as the intent's context.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MyApplication.getInstance().addActivity(this);

		int[] ids = { R.id.nsfw, R.id.zcfg, R.id.bszn, R.id.swzx, R.id.swxgj };
		for (int id : ids) {
			Button button = (Button) findViewById(id);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.nsfw:
			target = NSFWActivity.class;
			break;
		case R.id.zcfg:
			target = ZCFGActivity.class;
			break;
		case R.id.bszn:
			target = BSZNActivity.class;
			break;
		case R.id.swzx:
			target = SWZXActivity.class;
			break;
		case R.id.swxgj:
			target = SWXGJActivity.class;
			break;
		default:
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, target);
		startActivity(intent);
	}

	// 返回键：关闭所有打开过的Activity，退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; repeats from a held key go to the default
		// handling. Returning true after exit() stops the system from also running its own back
		// action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
