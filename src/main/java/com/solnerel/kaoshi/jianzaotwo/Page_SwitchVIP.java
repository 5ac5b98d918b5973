/*
 * Moves this device's purchase over to another device's SN. The current SN from AppConfig.getSn is
 * shown, and once a non-blank new SN is entered, both are posted to api/SwitchVIP on a background
 * task. When the server reports success, the payapp flag in myflag is set to false, so this device
 * no longer counts as bought; the server's Result text is shown either way.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import common.AppConfig;

/**
 * 更换设备：把本机的购买转到新设备的SN上
 */
public class Page_SwitchVIP extends Activity {
	/**
	 * Read once in onCreate; the background task posts this value as the old SN.
	 */
	public String sn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_switchvip);
		sn = AppConfig.getSn(this);
		((TextView) findViewById(R.id.txt_sn)).setText("SN: " + sn);
		final EditText newSn = (EditText) findViewById(R.id.edit_newsn);

		findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The input is trimmed, so an entry of only spaces counts as empty and is rejected
				// before any request is made.
				final String newsn = newSn.getText().toString().trim();
				if (newsn.equals("")) {
					Toast.makeText(Page_SwitchVIP.this, "请输入新设备的SN！", Toast.LENGTH_SHORT).show();
					return;
				}
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return AppConfig.post("api/SwitchVIP", "sn", sn, "newsn", newsn);
					}

					@Override
					protected void onPostExecute(String result) {
						if (result == null) {
							Toast.makeText(Page_SwitchVIP.this, "网络端无响应！", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("IsSuccess")) {
								SharedPreferences.Editor editor = getSharedPreferences("myflag", MODE_PRIVATE).edit();
								editor.putBoolean("payapp", false);
								editor.commit();
							}
							Toast.makeText(Page_SwitchVIP.this, json.getString("Result"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
						}
					}
				}.execute();
			}
		});
	}
}
