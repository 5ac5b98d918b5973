/*
 * Posts one value to a server API together with the device SN and records a purchase on success.
 * Subclasses change api, param and orderKey in their constructors, before execute, because
 * doInBackground and onPostExecute read these fields.
 */
package payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import common.AppConfig;

/**
 * 查询支付宝订单状态：提交orderinfo到api/PayStatus，成功即记录已购买并删除订单号
 */
public class PayStatusTask extends AsyncTask<String, Void, String> {
	public Context context;
	public boolean silent;        // 查询失败时不提示
	public String api = "api/PayStatus";
	public String param = "orderinfo";
	public String orderKey = "ZFBOutTradNo"; // 成功后删除的订单号，null不删除

	public PayStatusTask(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the value sent under param, for example the string from
		// AppConfig.getOrderInfo for the default orderinfo.
		return AppConfig.post(api, param, params[0], "sn", AppConfig.getSn(context));
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String Result = json.getString("Result");
			// On success, payapp is set and the order key is removed in one commit. On failure a
			// silent task shows nothing; otherwise the server's Result text is shown, as it also
			// is after success.
			if (json.getBoolean("IsSuccess")) {
				SharedPreferences.Editor editor = context.getSharedPreferences("myflag", Context.MODE_PRIVATE).edit();
				editor.putBoolean("payapp", true);
				if (orderKey != null) {
					editor.remove(orderKey);
				}
				editor.commit();
			} else if (silent) {
				return;
			}
			Toast.makeText(context, Result, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}
