/*
 * Lets the user back up three settings to the server and restore them. The backup button
 * serializes AppConfig.kemuId, nightMode and fontSize into a JSON string and posts it with the
 * encoded user id through BackupTask; the restore button posts an empty data field instead. On a
 * successful restore reply, the JSON text carried in Result is parsed and written both into the
 * AppConfig statics and into the myflag preferences under the same keys, so later reads from
 * either place agree.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringEncoder;

import common.AppConfig;

/**
 * 设置的云端备份与恢复：当前科目、夜间模式、字号
 */
public class Page_Backup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_backup);

		findViewById(R.id.btn_dobackup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					JSONObject data = new JSONObject();
					data.put("OursKemuID", AppConfig.kemuId);
					data.put("nightmode", AppConfig.nightMode);
					// fontSize is a float but goes in as a double; restore reads it back with
					// getDouble and casts it to float again.
					data.put("fontsize", (double) AppConfig.fontSize);
					// execute hands the API path and the data to doInBackground as params[0] and
					// params[1].
					new BackupTask(false).execute("api/Backup", data.toString());
				} catch (JSONException e) {
				}
			}
		});
		findViewById(R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new BackupTask(true).execute("api/Restore", "");
			}
		});
	}

	/**
	 * 提交到服务器接口；恢复时把返回的设置写回myflag与AppConfig
	 */
	public class BackupTask extends AsyncTask<String, Void, String> {
		public boolean restore;

		public BackupTask(boolean restore) {
			this.restore = restore;
		}

		@Override
		protected String doInBackground(String... params) {
			// userId is sent as its decimal text in Base64, so 8001 is sent as the encoding of
			// "8001"; params[1] is the backup JSON or the empty string.
			return AppConfig.post(params[0], "userid", new StringEncoder().encode("" + AppConfig.userId),
					"data", params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(Page_Backup.this, "网络端无响应！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// Result is read for every reply: on a successful restore it is the settings as
				// JSON text, in every other case it is the message that gets shown.
				String Result = json.getString("Result");
				if (restore && json.getBoolean("IsSuccess")) {
					JSONObject data = new JSONObject(Result);
					AppConfig.kemuId = data.getInt("OursKemuID");
					AppConfig.nightMode = data.getBoolean("nightmode");
					AppConfig.fontSize = (float) data.getDouble("fontsize");
					SharedPreferences.Editor editor = getSharedPreferences("myflag", MODE_PRIVATE).edit();
					editor.putInt("OursKemuID", AppConfig.kemuId);
					editor.putBoolean("nightmode", AppConfig.nightMode);
					editor.putFloat("fontsize", AppConfig.fontSize);
					// commit writes synchronously, so the restored values are saved before the
					// toast appears.
					editor.commit();
					Result = "恢复成功！";
				}
				Toast.makeText(Page_Backup.this, Result, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
			}
		}
	}
}
