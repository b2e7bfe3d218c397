package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's PushManager (the push service can't be had here): it keeps no
 * connection and only logs that the screen started or stopped taking push messages.
 */
public class PushManager {

	public static void activityStarted(Context context) {
		Log.i("PushManager", "activityStarted " + context.getClass().getSimpleName());
	}

	public static void activityStoped(Context context) {
		Log.i("PushManager", "activityStoped " + context.getClass().getSimpleName());
	}
}
