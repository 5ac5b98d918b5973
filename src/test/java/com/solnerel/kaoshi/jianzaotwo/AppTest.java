/*
 * Shared base for the Robolectric tests. Before each test it starts a CouponServer once per JVM
 * and points the HTTP proxy properties at its loopback port, so plain HTTP requests, including
 * those to httpUrl's host, reach that server. It then resets the statics that tests change. await
 * and finishBackgroundTasks let tests wait for AsyncTask results.
 */
package com.solnerel.kaoshi.jianzaotwo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.AppConfig;
import coupon.CouponServer;
import payment.PurchaseConfig;

/**
 * 测试共用：替身服务器（经代理接管 coupon.example），每个测试前复原全局配置
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static CouponServer server;

	@Before
	public void resetApp() throws Exception {
		// The server lives in a static, so the proxy properties are set once and later tests reuse
		// the same server.
		if (server == null) {
			server = new CouponServer(0);
			System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
			System.setProperty("http.proxyPort", "" + server.server.getAddress().getPort());
		}
		server.configFile = "stubs/server/yun20190118.xml";
		AppConfig.httpUrl = "http://coupon.example/";
		AppConfig.nightMode = false;
		AppConfig.isLogin = false;
		AppConfig.kemuId = 201;
		PurchaseConfig.priceInfo = PurchaseConfig.basePriceInfo;
	}

	/** 处理主线程消息并等待后台任务，直到条件成立（最多10秒） */
	public static void await(Callable<Boolean> done) throws Exception {
		// Each pass runs the pending main-looper messages, so onPostExecute results can make the
		// condition true; the test fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 等排在前面的后台任务做完，再处理它们发回主线程的结果 */
	public static void finishBackgroundTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one after another, so once this empty task completes, every
		// task queued before it has finished; idle then delivers their onPostExecute calls.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
