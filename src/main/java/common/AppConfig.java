/*
 * Holds process-wide state as public statics: login details, display settings, the current
 * subject, screen metrics and server addresses, which pages and tasks read and write directly.
 * These values are only a cache; pages that change a setting also write it to the myflag
 * preferences. The class also supplies the device SN, the pending-order query string, a status-bar
 * colour helper, and post, the one form-POST helper every server call goes through, which builds
 * its URL from httpUrl.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局配置与登录、设置的缓存
 */
public class AppConfig {
	// 登录信息
	public static String cookie = null;
	public static String phone = null;
	public static String userName = "匿名账户";
	public static String password = "";
	public static boolean isLogin = false;
	public static int sex = 0;
	public static int grade = 0;
	public static int userId = 0;
	public static int realNameStatus = 0;
	// 设置
	public static boolean nightMode = false;
	public static float fontSize = 16f;
	public static boolean testMode = false;
	public static int adMode = 0;
	// 当前题库（科目）编号，及二级建造师各科目
	public static int kemuId = 201;
	/**
	 * kemuIds and kemuNames are parallel arrays and one list position picks from both; position 3,
	 * for example, gives 204 and the fourth name.
	 */
	public static int[] kemuIds = { 201, 202, 203, 204, 205, 206, 207, 208 };
	public static String[] kemuNames = { "建设工程施工管理", "建设工程法规及相关知识",
			"建筑工程管理与实务", "市政公用工程管理与实务", "机电工程管理与实务",
			"公路工程管理与实务", "水利水电工程管理与实务", "矿业工程管理与实务" };
	// 屏幕
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 1f;
	// 服务
	public static String serviceQQ = "123456789";
	public static String httpUrl = "http://coupon.example/";
	public static String privacyUrl = "http://coupon.example/data/jianzao2/web/privacy.html";
	public static String agreementUrl = "http://coupon.example/data/jianzao2/web/agreement.html";

	/**
	 * 本机序列号，首次生成后保存在myflag中
	 */
	public static String getSn(Context context) {
		SharedPreferences pref = context.getSharedPreferences("myflag", Context.MODE_PRIVATE);
		String sn = pref.getString("sn", null);
		if (sn == null) {
			// Makes 16 upper-case hex characters from a random UUID with its dashes removed.
			// commit saves it synchronously, so every later call returns the same SN.
			sn = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
			pref.edit().putString("sn", sn).commit();
		}
		return sn;
	}

	/**
	 * 支付宝未完成订单的查询参数
	 */
	public static String getOrderInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences("myflag", Context.MODE_PRIVATE);
		// A missing order number gives an empty out_trade_no value rather than an error; the SN is
		// generated here if needed.
		return "out_trade_no=" + pref.getString("ZFBOutTradNo", "") + "&sn=" + getSn(context);
	}

	public static void setStatusBarColor(Activity activity, int colorRes) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
	}

	/**
	 * 向服务器接口提交表单（键、值依次排列），返回应答内容，网络失败返回null
	 */
	public static String post(String api, String... pairs) {
		try {
			FormBody.Builder builder = new FormBody.Builder();
			// Pairs are read two at a time; with an odd count, the last key has no value and is
			// skipped.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				builder.add(pairs[i], pairs[i + 1]);
			}
			// api is appended directly, so httpUrl must end with a slash, as in httpUrl followed
			// by "api/Backup".
			Request req = new Request.Builder().url(httpUrl + api).post(builder.build()).build();
			return new OkHttpClient().newCall(req).execute().body().string();
		} catch (Exception e) {
			// Any exception, from the network or elsewhere, becomes null, which callers treat as
			// no response.
			return null;
		}
	}
}
