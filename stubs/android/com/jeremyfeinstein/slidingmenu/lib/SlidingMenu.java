package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 替身：SlidingMenu 库的小型替代，只有 MainActivity 调用的成员。
 * 挂到窗口后把原内容放在底层，左菜单（宽为屏宽减去偏移）和右菜单（给定宽度）盖在内容之上，
 * 按调用显示内容、开关左菜单或显示右菜单。阴影、淡入与触摸模式只记录，不做手势滑动。
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int LEFT_RIGHT = 2;

	public int touchModeAbove, mode, shadowWidth, shadowDrawable, secondaryShadowDrawable;
	public int behindOffset, rightBehindWidth;
	public boolean fadeEnabled;
	public float fadeDegree;
	public View menu, secondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 把窗口原有的内容移入本视图，本视图取代它挂在窗口上
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = addMenu(layoutRes, getResources().getDisplayMetrics().widthPixels - behindOffset, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutRes) {
		secondaryMenu = addMenu(layoutRes, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
	}

	public void setRightBehindWidthRes(int resId) {
		rightBehindWidth = getResources().getDimensionPixelSize(resId);
		secondaryMenu.getLayoutParams().width = rightBehindWidth;
		secondaryMenu.requestLayout();
	}

	private View addMenu(int layoutRes, int width, int gravity) {
		View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
		secondaryMenu.setVisibility(View.GONE);
	}

	public void toggle() {
		boolean open = menu.getVisibility() != View.VISIBLE;
		showContent();
		menu.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	public void showSecondaryMenu() {
		showContent();
		secondaryMenu.setVisibility(View.VISIBLE);
	}
}
