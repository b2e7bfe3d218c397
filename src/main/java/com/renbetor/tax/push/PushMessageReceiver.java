/*
 * Opens SWZXActivity when a broadcast carries the push service's notification-click action and
 * ignores all other broadcasts. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
 * not an activity.
 */
package com.renbetor.tax.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbetor.tax.swzx.SWZXActivity;

public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")){
			Intent aIntent = new Intent();
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, SWZXActivity.class);
			context.startActivity(aIntent);
		}
	}

}
