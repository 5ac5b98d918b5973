/*
 * Runs the app's launch under Robolectric and reports what appears, asserting nothing beyond the
 * wait. It starts MainActivity and advances the main looper by one second to run delayed startup
 * work. It then waits until the remote configuration has changed priceInfo, prints the text of
 * every visible TextView in each window, and draws the main window at 480 by 800 into
 * target/main.png.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import common.AppConfig;
import payment.PurchaseConfig;

/**
 * 启动应用：Robolectric 充当宿主，按启动器启动 MainActivity（连替身服务器），
 * 执行延迟的启动任务，打印屏幕上的文字并把主界面截图写到 target/main.png。
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second of looper time runs work that startup posts with a delay.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// priceInfo moving away from basePriceInfo shows that the configuration reply has been
		// applied; await fails after 10 seconds.
		await(() -> !PurchaseConfig.priceInfo.equals(PurchaseConfig.basePriceInfo));
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			System.out.println("== " + window.getClass().getSimpleName());
			print(window);
		}
		// The decor view is measured and laid out at exactly 480 by 800 before drawing, whatever
		// the emulated screen size is, so the bitmap matches.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("远程配置：" + PurchaseConfig.priceInfo + "，客服QQ " + AppConfig.serviceQQ);
		System.out.println("截图：target/main.png");
	}

	private static void print(View view) {
		// Only shown, non-empty TextViews are printed. Any other ViewGroup is walked depth-first,
		// and all other views are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
