/*
 * Keeps a process-wide list of the activities that call addActivity. The list is reached through a
 * static instance that is set in onCreate.
 */
package com.renbetor.tax.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用对象：记下打开过的Activity，退出时统一关闭。
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		// Null until the Application's onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭列表中所有的Activity，退出应用
	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
		// The list shrinks only here, after every entry has been asked to finish.
		activityList.clear();
	}
}
