package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 替身：友盟统计服务的 MobclickAgent（统计服务不在此重建，只记日志，不上报任何数据）。
 */
public class MobclickAgent {
	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
