/*
 * Reuses PayStatusTask to post the device status and SN to api/ServerCheck, staying silent on
 * failure and removing no stored order.
 */
package data;

import android.content.Context;

import payment.PayStatusTask;

/**
 * 宣告注册：提交本机SN与状态到api/ServerCheck，已登记的设备记录为已购买
 */
public class ServerCheckTask extends PayStatusTask {
	public ServerCheckTask(Context context) {
		super(context, true);
		api = "api/ServerCheck";
		param = "status";
		orderKey = null;
	}
}
