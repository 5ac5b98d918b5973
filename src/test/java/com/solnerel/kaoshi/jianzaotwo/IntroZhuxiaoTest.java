/*
 * Checks the introduction pager, the account cancellation page Page_Zhuxiao,
 * MyHorizontalScrollView and MyApplication's activity list, through Robolectric activities and the
 * shared test server.
 */
package com.solnerel.kaoshi.jianzaotwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnerel.bbs.Page_Zhuxiao;

import common.AppConfig;

public class IntroZhuxiaoTest extends AppTest {
	/**
	 * A single back-key press event, reused for every onKeyDown call.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * Builds a PageIntroduce that is fully created, started and resumed, with the given pagein
	 * extra.
	 */
	private static PageIntroduce intro(int pagein) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageIntroduce.class).putExtra("pagein", pagein);
		return Robolectric.buildActivity(PageIntroduce.class, intent).setup().get();
	}

	/**
	 * Exactly one dot must show the og drawable and the other three ow, checked through the
	 * resource each drawable was created from.
	 */
	private static void assertLit(PageIntroduce intro, ImageView lit) {
		for (ImageView dot : new ImageView[] { intro.dot1, intro.dot2, intro.dot3, intro.dot4 }) {
			assertEquals(dot == lit ? R.drawable.og : R.drawable.ow, shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void introDotsFollowPagesAndStartButtonOpensMain() {
		PageIntroduce intro = intro(0);
		assertLit(intro, intro.dot1);
		intro.viewPager.setCurrentItem(1);
		assertLit(intro, intro.dot2);
		intro.viewPager.setCurrentItem(3);
		assertLit(intro, intro.dot4);
		// Reaching the last page is expected to start an animation on the start button. After it
		// is cleared, leaving and returning to that page must not start it again.
		assertNotNull(intro.startButton.getAnimation());
		intro.startButton.clearAnimation();
		intro.viewPager.setCurrentItem(2);
		intro.viewPager.setCurrentItem(3);
		assertNull(intro.startButton.getAnimation());

		// Back on a later page steps back one page instead of leaving, here from page 3 to page 2,
		// and the dots follow.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(2, intro.viewPager.getCurrentItem());
		assertLit(intro, intro.dot3);
		// With pagein 0 the start button opens MainActivity and finishes the introduction.
		intro.startButton.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introFromMenuOnlyClosesAndFirstPageBackAsksToExit() {
		// With pagein 21 the start button only finishes the page, and no activity is started.
		PageIntroduce intro = intro(21);
		intro.startButton.performClick();
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		intro = intro(0);
		// Back on the first page asks for confirmation in a dialog rather than finishing.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(intro.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请确认是否完全退出程序！", shadowOf(RuntimeEnvironment.getApplication()).getLatestAlertDialog().getMessage());
	}

	/**
	 * Puts the app into a logged-in state in both AppConfig and the mylogin preferences, then
	 * opens the cancellation page.
	 */
	private static Page_Zhuxiao zhuxiao(String phone, int userId) {
		AppConfig.isLogin = true;
		AppConfig.phone = phone;
		AppConfig.userId = userId;
		RuntimeEnvironment.getApplication().getSharedPreferences("mylogin", 0).edit().putBoolean("login", true).commit();
		return Robolectric.buildActivity(Page_Zhuxiao.class).setup().get();
	}

	/**
	 * Types a code into the verification field and presses the submit button.
	 */
	private static void submit(Page_Zhuxiao page, String code) {
		((EditText) page.findViewById(R.id.yanzhengcode)).setText(code);
		page.findViewById(R.id.btnregister).performClick();
	}

	@Test
	public void cancelAccountWithSmsCodeOnlyOnce() throws Exception {
		// A wrong code is rejected locally. A requested code then allows cancellation, which logs
		// out and clears mylogin. A second attempt for the same account first fails on a code that
		// was never requested, then fails with an already-cancelled message.
		Page_Zhuxiao page = zhuxiao("13800138000", 8001);
		assertEquals("13800138000", ((TextView) page.findViewById(R.id.phone)).getText().toString());
		submit(page, "abc");
		assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());

		Button getCode = (Button) page.findViewById(R.id.btn_getcode);
		getCode.performClick();
		await(() -> "验证码已发送到 13800138000".equals(ShadowToast.getTextOfLatestToast()));
		// The resend button counts down; the pattern accepts 110 to 129 seconds remaining, which
		// allows for the time that has passed since the click.
		assertTrue(getCode.getText().toString().matches("\\(1[12]\\d\\) 秒后重发"));
		// The page's own verifyCode field supplies the correct code.
		submit(page, page.verifyCode);
		await(() -> page.isFinishing());
		assertEquals("账号已注销！", ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.isLogin);
		assertNull(AppConfig.phone);
		assertTrue(page.getSharedPreferences("mylogin", 0).getAll().isEmpty());

		Page_Zhuxiao again = zhuxiao("13800138000", 8001);
		// Submitting before a code is requested on this new page is expected to be refused as
		// invalid.
		submit(again, again.verifyCode);
		await(() -> "验证码无效".equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.btn_getcode).performClick();
		await(() -> "验证码已发送到 13800138000".equals(ShadowToast.getTextOfLatestToast()));
		submit(again, again.verifyCode);
		// The same account cannot be cancelled twice, and the page stays open.
		await(() -> "该账号已注销".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void badPhoneResetsCountdownAndNoServerToasts() throws Exception {
		// A five-digit phone number is rejected, and the resend button goes back to its initial
		// label instead of counting down.
		Page_Zhuxiao page = zhuxiao("12345", 8002);
		page.findViewById(R.id.btn_getcode).performClick();
		await(() -> "手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取验证码", ((Button) page.findViewById(R.id.btn_getcode)).getText().toString());

		// An address with no listening server makes the request fail, which must produce the
		// network-failure toast.
		AppConfig.httpUrl = "http://localhost:1/";
		Page_Zhuxiao offline = zhuxiao("13800138000", 8002);
		submit(offline, offline.verifyCode);
		await(() -> "失败！请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void horizontalScrollViewScrollsButLeavesTouchUnhandled() {
		// A 1000-pixel child inside a 200-pixel view leaves room to scroll. A drag from x 150 to x
		// 50 must scroll the content, yet onTouchEvent still returns false both times.
		MyHorizontalScrollView view = new MyHorizontalScrollView(RuntimeEnvironment.getApplication());
		View wide = new View(RuntimeEnvironment.getApplication());
		wide.setMinimumWidth(1000);
		view.addView(wide);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		long t = SystemClock.uptimeMillis();
		assertFalse(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0)));
		assertFalse(view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 50, 0)));
		assertTrue(view.getScrollX() > 0);
	}

	@Test
	public void myApplicationFinishesAllAddedActivities() {
		// Two activities are added, and finishAll must finish both.
		Activity first = Robolectric.buildActivity(Page_Backup.class).setup().get();
		Activity second = Robolectric.buildActivity(Page_Backup.class).setup().get();
		MyApplication.getInstance().addActivity(first);
		MyApplication.getInstance().addActivity(second);
		MyApplication.getInstance().finishAll();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
