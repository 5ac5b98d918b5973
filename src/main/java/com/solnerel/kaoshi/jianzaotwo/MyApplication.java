/*
 * Keeps a list of activities that finishAll can close together. getInstance creates an instance
 * with new on the first call and returns that same one afterwards. finishAll finishes each
 * registered activity, then clears the list so none stays referenced.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	public List<Activity> activities = new LinkedList<Activity>();
	public static MyApplication instance;

	// 获取唯一的MyApplication实例
	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 遍历所有Activity并finish,退出应用程序
	public void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

}
