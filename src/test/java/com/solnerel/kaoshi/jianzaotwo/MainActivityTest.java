/*
 * Checks MainActivity against the shared test server: the fragments it hosts, subject selection
 * and its persistence, night mode, both menus, the first-run and night-mode popups, the startup
 * server checks for registration, pending orders and remote configuration, and exit on a second
 * back press. Each call to start builds a new MainActivity, which acts as a fresh launch because
 * AppTest resets the statics before each test.
 */
package com.solnerel.kaoshi.jianzaotwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import common.AppConfig;
import common.HomeFragment;
import common.MenuFragment;
import common.RightMenuFragment;
import payment.PayStatusTask;
import payment.PurchaseConfig;

public class MainActivityTest extends AppTest {

	/**
	 * Creates, starts and resumes a new MainActivity; calling it again within a test behaves like
	 * another launch that reads myflag.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static SharedPreferences myflag() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myflag", 0);
	}

	/** 正在显示的弹窗标题，没有时为null */
	private static String popupTitle() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? null
				: ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString();
	}

	private static void clickPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static String title(MainActivity activity) {
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void startShowsHomeMenusAndSubjectTitle() {
		MainActivity activity = start();
		FragmentManager fm = activity.getSupportFragmentManager();
		// The home, left-menu and right-menu fragments each fill their own frame, and the title is
		// the name for the default kemuId 201.
		assertTrue(fm.findFragmentById(R.id.content_frame_id) instanceof HomeFragment);
		assertTrue(fm.findFragmentById(R.id.menu_frame_id) instanceof MenuFragment);
		assertTrue(fm.findFragmentById(R.id.right_frame_id) instanceof RightMenuFragment);
		assertEquals("建设工程施工管理", title(activity));
	}

	@Test
	public void subjectTapRetitlesAndNextStartKeepsIt() {
		MainActivity activity = start();
		((ListView) activity.findViewById(R.id.kemu_list)).performItemClick(null, 3, 3);
		assertEquals(204, AppConfig.kemuId);
		assertEquals(204, myflag().getInt("OursKemuID", 0));
		assertEquals("市政公用工程管理与实务", title(activity));
		// 新进程：缓存回到默认，从myflag读回
		AppConfig.kemuId = 201;
		PurchaseConfig.priceInfo = PurchaseConfig.basePriceInfo;
		assertEquals("市政公用工程管理与实务", title(start()));
	}

	@Test
	public void nightPromptOpensMenuAndSwitchRestartsInNightColours() {
		MainActivity activity = start();
		// The night-mode popup appears after a delay, so the looper is advanced one second first;
		// accepting the popup opens the left menu.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("暗夜模式", popupTitle());
		clickPopup(R.id.btnOk);
		assertNull(popupTitle());
		assertTrue(activity.findViewById(R.id.menu_frame_id).isShown());

		// Turning the switch on saves nightmode, finishes the activity and starts a new
		// MainActivity.
		activity.findViewById(R.id.sw_night).performClick();
		assertTrue(AppConfig.nightMode);
		assertTrue(myflag().getBoolean("nightmode", false));
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The new start uses the night colours for the status bar, the subject list and the menu
		// behind the switch.
		MainActivity night = start();
		int bgNight = night.getResources().getColor(R.color.bg_night);
		assertEquals(night.getResources().getColor(R.color.topbanner_night), night.getWindow().getStatusBarColor());
		assertEquals(bgNight, ((ColorDrawable) night.findViewById(R.id.kemu_list).getBackground()).getColor());
		assertEquals(bgNight, ((ColorDrawable) ((View) night.findViewById(R.id.sw_night).getParent()).getBackground()).getColor());
		// 夜间模式已开启，不再提示
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse("暗夜模式".equals(popupTitle()));
	}

	@Test
	public void menusOpenFromActionBarAndLeadToTheirPages() {
		// Logged in, so the cancellation entry in the left menu is shown.
		AppConfig.isLogin = true;
		MainActivity activity = start();
		View left = activity.findViewById(R.id.menu_frame_id), right = activity.findViewById(R.id.right_frame_id);
		// The home item toggles the left menu open and closed, and btn_moreuse opens the right
		// menu.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(left.isShown());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(left.isShown());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.btn_moreuse));
		assertTrue(right.isShown());

		// Each menu entry starts its own page, and the introduction receives pagein 21.
		activity.findViewById(R.id.btn_zhuxiao).performClick();
		assertEquals("com.solnerel.bbs.Page_Zhuxiao", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_introduce).performClick();
		Intent intro = shadowOf(activity).getNextStartedActivity();
		assertEquals(PageIntroduce.class.getName(), intro.getComponent().getClassName());
		assertEquals(21, intro.getIntExtra("pagein", 0));
		activity.findViewById(R.id.btn_about).performClick();
		assertEquals(PageAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// When logged out, the cancellation entry is hidden on a new start.
		AppConfig.isLogin = false;
		assertFalse(start().findViewById(R.id.btn_zhuxiao).isShown());
	}

	@Test
	public void firstRunPopupShowsOncePerInstall() throws Exception {
		// With nightmodever40 preset in myflag, the welcome popup is expected after startup. await
		// is needed because the first-run flag is read in the background.
		myflag().edit().putBoolean("nightmodever40", true).commit();
		MainActivity activity = start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> "欢迎使用".equals(popupTitle()));
		clickPopup(R.id.btnOk);
		Intent intro = shadowOf(activity).getNextStartedActivity();
		assertEquals(PageIntroduce.class.getName(), intro.getComponent().getClassName());
		assertEquals(21, intro.getIntExtra("pagein", 0));

		// A second start must show no popup; finishBackgroundTasks makes sure its first-run check
		// has finished before the assertion.
		start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		finishBackgroundTasks();
		assertNull(popupTitle());
	}

	@Test
	public void registrationCheckMarksPaidDevice() throws Exception {
		myflag().edit().putBoolean("nightmodever40", true).commit();
		// The server is told that this device's SN is paid, so the startup registration check must
		// set payapp and show the server's message.
		server.markPaid(AppConfig.getSn(RuntimeEnvironment.getApplication()));
		start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> myflag().getBoolean("payapp", false));
		await(() -> "设备已登记，全部题库已开通！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pendingOrdersStayUntilPaid() throws Exception {
		// Both stored orders start out unpaid on the server.
		myflag().edit().putString("WXOutTradNo", "WX-1").putString("ZFBOutTradNo", "ZFB-1").commit();
		MainActivity activity = start();
		// 在启动时的查询之后排队，等它完成即知前面的也已完成
		new PayStatusTask(activity, false).execute(AppConfig.getOrderInfo(activity)).get();
		await(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		// An unpaid reply leaves payapp unset and both order numbers in place.
		assertFalse(myflag().getBoolean("payapp", false));
		assertEquals("WX-1", myflag().getString("WXOutTradNo", null));
		assertEquals("ZFB-1", myflag().getString("ZFBOutTradNo", null));

		// Once the server marks both orders paid, the queries on the next start remove both keys
		// and set payapp.
		server.markPaid("WX-1");
		server.markPaid("ZFB-1");
		start();
		await(() -> !myflag().contains("WXOutTradNo") && !myflag().contains("ZFBOutTradNo"));
		assertTrue(myflag().getBoolean("payapp", false));
	}

	@Test
	public void remoteConfigIsApplied() throws Exception {
		start();
		// The test waits for both the changed priceInfo and the saved httpurl, since the reply is
		// applied to the statics and also stored.
		await(() -> !PurchaseConfig.priceInfo.equals(PurchaseConfig.basePriceInfo));
		await(() -> myflag().contains("httpurl"));
		assertEquals("全部科目题库 限时 ￥48", PurchaseConfig.priceInfo);
		assertEquals("全部科目题库 限时 ￥48", myflag().getString("priceinfo", null));
		assertEquals("开通全部科目题库\n\r一次购买永久使用", PurchaseConfig.payWord);
		assertEquals(1, AppConfig.adMode);
		assertEquals("987654321", AppConfig.serviceQQ);
		assertEquals("987654321", myflag().getString("ServiceQQ", null));
		assertEquals("http://coupon.example/", AppConfig.httpUrl);

		// 配置里的域名不属于本应用时不改主域名
		File other = File.createTempFile("yun", ".xml");
		// A copy of the configuration whose domain attribute names a different host.
		Files.write(other.toPath(), new String(Files.readAllBytes(Paths.get(server.configFile)), StandardCharsets.UTF_8)
				.replace("domain=\"coupon.example\"", "domain=\"other.example\"").getBytes(StandardCharsets.UTF_8));
		server.configFile = other.getPath();
		// Clearing myflag and priceInfo makes the next start fetch and apply the copy afresh.
		// priceinfo is saved, but httpUrl keeps its value and httpurl is never stored.
		myflag().edit().clear().commit();
		PurchaseConfig.priceInfo = PurchaseConfig.basePriceInfo;
		start();
		await(() -> myflag().contains("priceinfo"));
		assertEquals("http://coupon.example/", AppConfig.httpUrl);
		assertFalse(myflag().contains("httpurl"));
	}

	@Test
	public void backTwiceExits() {
		MainActivity activity = start();
		// The looper is advanced first so that delayed startup work has run before back is
		// pressed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the prompt toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出青木题库！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A SecurityManager that throws on exit turns the expected System.exit(0) into a catchable
		// exception, while every other permission check is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("第二次返回应退出");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		// Because the exit call threw, the activity must have been finished before it.
		assertTrue(activity.isFinishing());
	}
}
