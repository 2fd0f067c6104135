/*
 * Application that publishes itself through a static field set in onCreate, so getInstance returns
 * null until the application is created, and keeps a list of activities that callers add.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序：保存已打开的界面
 */
public class SysApplication extends Application {

	private static SysApplication instance;
	/**
	 * Keeps activities in the order added; adding the same activity twice stores it twice.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}
}
