package com.solnerel.kaoshi.jianzaotwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnerel.recommend.recommend;

import common.AppConfig;

public class PageAboutTest extends AppTest {

	private static <T extends Activity> T start(Class<T> page) {
		return Robolectric.buildActivity(page).setup().get();
	}

	/** 点击后启动的页面 */
	private static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
	}

	private static SharedPreferences myflag() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myflag", 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 把默认时区调到当地时间正是给定的星期与钟点 */
	private static void setLocalTime(int dayOfWeek, int hour) {
		for (int h = 0; h < 24 * 7; h++) {
			Calendar c = Calendar.getInstance(new SimpleTimeZone(h * 3600000, "T"));
			if (c.get(Calendar.DAY_OF_WEEK) == dayOfWeek && c.get(Calendar.HOUR_OF_DAY) == hour) {
				TimeZone.setDefault(c.getTimeZone());
				return;
			}
		}
	}

	@Test
	public void aboutShowsVersionAndCopiesStableSn() {
		PageAbout about = start(PageAbout.class);
		assertEquals("软件版本：4.0", text(about, R.id.txt_ver));
		String sn = AppConfig.getSn(about);
		assertEquals("SN: " + sn, text(about, R.id.txt_sn));
		assertEquals("SN: " + sn, text(start(PageAbout.class), R.id.txt_sn));
		about.findViewById(R.id.btn_copysn).performClick();
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制SN到剪贴板。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceFollowsHourAndWeekday() {
		TimeZone zone = TimeZone.getDefault();
		try {
			PageAbout about = start(PageAbout.class);
			setLocalTime(Calendar.MONDAY, 20);
			about.findViewById(R.id.btn_qq).performClick();
			assertEquals("人工客服在线时间为周一至周五9:00-17:00，请于工作时间联系客服。", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(about).getNextStartedActivity());

			setLocalTime(Calendar.TUESDAY, 19);
			about.findViewById(R.id.btn_qq).performClick();
			Intent chat = shadowOf(about).getNextStartedActivity();
			assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + AppConfig.serviceQQ, chat.getDataString());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			about.findViewById(R.id.btn_qq).performClick();
			assertEquals("需要安装了手机QQ，才能跳转。", ShadowToast.getTextOfLatestToast());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

			setLocalTime(Calendar.SATURDAY, 10);
			about.findViewById(R.id.btn_qq).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(R.id.btnOk).performClick();
			assertEquals(chat.getDataString(), shadowOf(about).getNextStartedActivity().getDataString());
			popup.getContentView().findViewById(R.id.cancel).performClick();
			assertFalse(popup.isShowing());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void policyAndRecommendPagesShowTitleAndUrl() {
		PageAbout about = start(PageAbout.class);
		about.findViewById(R.id.btn_introduce).performClick();
		Page_WebDis web = follow(about);
		assertEquals("考试政策", text(web, R.id.txt_title));
		assertEquals("http://coupon.example/data/jianzao2/web/gaige.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.ImageButton_back).performClick();
		assertTrue(web.isFinishing());

		about.findViewById(R.id.btn_yinsi).performClick();
		assertEquals("隐私政策", text(follow(about), R.id.txt_title));
		assertTrue(about.isFinishing());

		about = start(PageAbout.class);
		about.findViewById(R.id.btn_recommend).performClick();
		web = follow(about);
		assertTrue(web instanceof recommend);
		assertEquals("http://coupon.example/data/jianzao2/web/recommend.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("http://coupon.example/manage", shadowOf((WebView) start(Page_WebManage.class).findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void memberRowsOnlyForPaidAppAndChannelOnFifthClick() {
		PageAbout about = start(PageAbout.class);
		assertFalse(about.findViewById(R.id.btn_backup).isShown());
		assertFalse(about.findViewById(R.id.ttt3).isShown());
		for (int i = 0; i < 5; i++) {
			assertFalse("solnerel".equals(ShadowToast.getTextOfLatestToast()));
			about.findViewById(R.id.btn_clear).performClick();
		}
		assertEquals("solnerel", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.ImageButton_back).performClick();
		assertTrue(about.isFinishing());

		myflag().edit().putBoolean("payapp", true).commit();
		about = start(PageAbout.class);
		assertTrue(about.findViewById(R.id.btn_backup).isShown());
		assertTrue(about.findViewById(R.id.btn_switchphone).isShown());
	}

	@Test
	public void backupNeedsLoginThenRestoresSettings() throws Exception {
		myflag().edit().putBoolean("payapp", true).commit();
		PageAbout about = start(PageAbout.class);
		about.findViewById(R.id.btn_backup).performClick();
		assertEquals("需要登录账号后才能使用本功能！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		AppConfig.isLogin = true;
		AppConfig.userId = 7001;
		about.findViewById(R.id.btn_backup).performClick();
		Page_Backup backup = follow(about);
		backup.findViewById(R.id.btn_restore).performClick();
		await(() -> "没有找到备份".equals(ShadowToast.getTextOfLatestToast()));

		AppConfig.kemuId = 205;
		AppConfig.nightMode = true;
		AppConfig.fontSize = 20f;
		backup.findViewById(R.id.btn_dobackup).performClick();
		await(() -> "备份成功！".equals(ShadowToast.getTextOfLatestToast()));
		AppConfig.kemuId = 201;
		AppConfig.nightMode = false;
		AppConfig.fontSize = 16f;
		backup.findViewById(R.id.btn_restore).performClick();
		await(() -> "恢复成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(205, AppConfig.kemuId);
		assertTrue(AppConfig.nightMode);
		assertEquals(20f, AppConfig.fontSize, 0f);
		assertEquals(205, myflag().getInt("OursKemuID", 0));
		assertTrue(myflag().getBoolean("nightmode", false));
		assertEquals(20f, myflag().getFloat("fontsize", 0f), 0f);
	}

	@Test
	public void switchDeviceRefusesEmptyAndUnpaid() throws Exception {
		myflag().edit().putBoolean("payapp", true).commit();
		PageAbout about = start(PageAbout.class);
		about.findViewById(R.id.btn_switchphone).performClick();
		Page_SwitchVIP page = follow(about);
		assertEquals("SN: " + about.sn, text(page, R.id.txt_sn));
		page.findViewById(R.id.btn_switch).performClick();
		assertEquals("请输入新设备的SN！", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.edit_newsn)).setText("NEWSN");
		page.findViewById(R.id.btn_switch).performClick();
		await(() -> "本设备尚未购买，无法更换设备".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(myflag().getBoolean("payapp", false));

		server.markPaid(about.sn);
		page.findViewById(R.id.btn_switch).performClick();
		await(() -> "已转到新设备：NEWSN".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(myflag().getBoolean("payapp", true));
	}
}
