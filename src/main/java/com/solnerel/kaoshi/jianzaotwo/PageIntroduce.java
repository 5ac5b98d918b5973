/*
 * Onboarding screen: four inflated pages in a ViewPager, with four dot images showing which page
 * is current. A button on the last page either just closes the screen or starts MainActivity and
 * closes, depending on the "pagein" extra. The page-change listener keeps currentPage in sync with
 * swipes, so the back key can step one page back or, on the first page, ask before killing the
 * process. The start button fades in the first time page 4 is selected.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import common.AppConfig;

public class PageIntroduce extends Activity {
    public ViewPager viewPager;
    public List<View> views;
    public ImageView dot1, dot2, dot3, dot4;
    public Typeface typeface;

    public String titleText;
    public String messageText;
    public String buttonText;
    public Button startButton;
    public final int flagA = 256;
    public final int flagB = 258;

    /**
     * currentPage tracks the selected pager item (0 to 3); inPage holds the "pagein" extra, and
     * the value 21 switches the screen into close-only behaviour.
     */
    public int currentPage = 0, inPage;

    public View page1, page2, page3, page4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_intro);

        // On API 26 and later only the status bar color is set; below that the window goes full
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppConfig.setStatusBarColor(this, R.color.bgwhite);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getExtras() must not be null here, so the launching intent has to carry at least one
        // extra; a missing "pagein" key yields 0.
        inPage = this.getIntent().getExtras().getInt("pagein", 0);

        dot1 = (ImageView) findViewById(R.id.r1);
        dot2 = (ImageView) findViewById(R.id.r2);
        dot3 = (ImageView) findViewById(R.id.r3);
        dot4 = (ImageView) findViewById(R.id.r4);

        // initPages must run before the typeface lines below, because it creates page1 to page4.
        initPages();

        // The asset font is applied to txt2 on the first three pages and to txt1 on all four
        // pages.
        typeface = Typeface.createFromAsset(getAssets(), "light.otf");


        ((TextView) page1.findViewById(R.id.txt2)).setTypeface(typeface);
        ((TextView) page2.findViewById(R.id.txt2)).setTypeface(typeface);
        ((TextView) page3.findViewById(R.id.txt2)).setTypeface(typeface);


        ((TextView) page1.findViewById(R.id.txt1)).setTypeface(typeface);
        ((TextView) page2.findViewById(R.id.txt1)).setTypeface(typeface);
        ((TextView) page3.findViewById(R.id.txt1)).setTypeface(typeface);
        ((TextView) page4.findViewById(R.id.txt1)).setTypeface(typeface);

        startButton = (Button) page4.findViewById(R.id.kaishi);
        startButton.setTypeface(typeface);

        startButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With inPage 21 the screen just closes; otherwise MainActivity is launched with a
                // fade and this activity finishes.
                if (inPage == 21) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(PageIntroduce.this, MainActivity.class);
                    PageIntroduce.this.startActivity(intent);
                    PageIntroduce.this.overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);

                    PageIntroduce.this.finish();
                    System.gc();
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (inPage == 21) {
            finish();
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                // 点一次返回键退回上一张引导页，在第一页点返回键弹出退出确认框
                if (currentPage == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("请确认是否完全退出程序！")
                            .setPositiveButton("退出",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {

                                            // Confirming exit kills the whole process, not just
                                            // this activity.
                                            android.os.Process
                                                    .killProcess(android.os.Process
                                                            .myPid());
                                            System.exit(0);
                                        }
                                    }).setNegativeButton("取消", null).create()
                            .show();
                } else {
                    // setCurrentItem fires onPageSelected, which writes currentPage again and
                    // updates the dots.
                    currentPage--;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Serves the fixed page list, using each page View itself as the item key.
     */
    public class IntroPagerAdapter extends PagerAdapter {
        public List<View> pages;

        public IntroPagerAdapter(List<View> views) {

            pages = views;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView(pages.get(arg1));

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {

            return pages.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pages.get(arg1), 0);

            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            // Returning null means the adapter saves no state, and restoreState ignores what it
            // receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    /**
     * Updates currentPage and the four dots on each page change, and on the last page triggers the
     * one-time fade-in of the start button.
     */
    public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            currentPage = arg0;
            switch (arg0) {
                case 0:
                    dot1.setImageResource(R.drawable.og);
                    dot2.setImageResource(R.drawable.ow);
                    dot3.setImageResource(R.drawable.ow);
                    dot4.setImageResource(R.drawable.ow);
                    break;
                case 1:
                    dot1.setImageResource(R.drawable.ow);
                    dot2.setImageResource(R.drawable.og);
                    dot3.setImageResource(R.drawable.ow);
                    dot4.setImageResource(R.drawable.ow);
                    break;
                case 2:
                    dot1.setImageResource(R.drawable.ow);
                    dot2.setImageResource(R.drawable.ow);
                    dot3.setImageResource(R.drawable.og);
                    dot4.setImageResource(R.drawable.ow);
                    break;
                case 3:
                    dot1.setImageResource(R.drawable.ow);
                    dot2.setImageResource(R.drawable.ow);
                    dot3.setImageResource(R.drawable.ow);
                    dot4.setImageResource(R.drawable.og);
                    // animationPending starts true and is cleared after the first run, so the 2000
                    // ms fade from alpha 0 to 1 plays only on the first visit to page 4.
                    if (animationPending) {
                        AnimationSet fadeInAnim = new AnimationSet(true);
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                        fadeInAnim.setDuration(2000L);
                        fadeInAnim.addAnimation(fadeIn);
                        startButton.startAnimation(fadeInAnim);
                        animationPending = false;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Declared after the listener but read by it; being an instance field, it is set to true when
     * the activity is constructed.
     */
    public boolean animationPending = true;

    /**
     * 初始化引导页
     */
    private void initPages() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        views = new ArrayList<View>();
        LayoutInflater lif = getLayoutInflater();

        // Passing a null parent inflates each page without layout params from a container; the
        // adapter attaches them later.
        page1 = lif.inflate(R.layout.intro1, null);
        page2 = lif.inflate(R.layout.intro2, null);
        page3 = lif.inflate(R.layout.intro3, null);
        page4 = lif.inflate(R.layout.intro4, null);

        views.add(page1);
        views.add(page2);
        views.add(page3);
        views.add(page4);


        // The adapter and listener are set before any user swipe, and setCurrentItem(0) matches
        // the initial currentPage value.
        viewPager.setAdapter(new IntroPagerAdapter(views));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageIndicatorListener());
    }
}
