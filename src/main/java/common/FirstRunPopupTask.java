/*
 * Shows a one-time welcome popup that offers the introduction page. doInBackground reads and sets
 * the firstrun flag in myflag off the main thread, so only the run that first sets the flag gets
 * true. onPostExecute then builds the popup on the main thread. Choosing to view opens
 * PageIntroduce with pagein 21; the other button only closes the popup.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerel.kaoshi.jianzaotwo.PageIntroduce;
import com.solnerel.kaoshi.jianzaotwo.R;

/**
 * 安装后首次运行时弹出提示，引导查看使用介绍；标记在后台读写
 */
public class FirstRunPopupTask extends AsyncTask<Void, Void, Boolean> {
	public Activity activity;
	public View parent;

	public FirstRunPopupTask(Activity activity, View parent) {
		this.activity = activity;
		this.parent = parent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SharedPreferences pref = activity.getSharedPreferences("myflag", Context.MODE_PRIVATE);
		if (pref.getBoolean("firstrun", false)) {
			return false;
		}
		// The flag is saved before the popup is shown, so dismissing it or leaving the app still
		// counts as the first run.
		pref.edit().putBoolean("firstrun", true).commit();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean firstRun) {
		// Nothing is shown when the flag was already set, or when the activity is finishing, so no
		// popup is attached to a window that is closing.
		if (!firstRun || activity.isFinishing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = inflater.inflate(R.layout.popup_exit, null, false);
		// Full-screen and focusable, centred on parent, so it takes input while it shows.
		final PopupWindow window = new PopupWindow(vPopupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setAnimationStyle(R.style.PopupAnimation_alpha);
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);

		((TextView) vPopupWindow.findViewById(R.id.title)).setText("欢迎使用");
		((TextView) vPopupWindow.findViewById(R.id.content)).setText("第一次使用青木题库，是否先看看使用介绍？");
		Button btnOk = (Button) vPopupWindow.findViewById(R.id.btnOk);
		btnOk.setText("查看介绍");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(activity, PageIntroduce.class);
				intent.putExtra("pagein", 21);
				activity.startActivity(intent);
			}
		});
		Button btnBack = (Button) vPopupWindow.findViewById(R.id.btnBack);
		btnBack.setText("以后再说");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}
}
