/*
 * Settings and about screen: it picks a day or night layout, shows the app version and device SN,
 * and wires each row to its action. Those actions include opening customer-service chat in QQ, web
 * pages in Page_WebDis, backup and VIP transfer screens, toggling a persisted developer-mode flag,
 * and copying the SN. Several rows read or write global state in AppConfig, and the backup section
 * is shown only when a stored flag and PurchaseConfig.payMode both allow it. MobclickAgent page
 * tracking is started in onResume and ended in onPause.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.recommend.recommend;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import common.AppConfig;

import payment.PurchaseConfig;

public class PageAbout extends Activity {

    /**
     * Filled once in onCreate from AppConfig.getSn and later read by the copy button, so it stays
     * "" until onCreate has run.
     */
    public String sn = "";
    /**
     * Counts taps on the clear row across the activity's lifetime; it is never reset, and only its
     * remainder modulo 6 matters.
     */
    public int clickCount = 0;

    public void showToast(String text) {
        Toast.makeText(PageAbout.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a full-screen modal popup offering to open a QQ chat; parent is used only as the
     * anchor for showAtLocation.
     */
    public void showQqPopup(final Context context, View parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_qqtint, null, false);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation_alpha);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A touch that reaches the popup's root layout dismisses it, and returning false leaves
        // the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        TextView tint = (TextView) layout.findViewById(R.id.tint);
        // Html.fromHtml renders the middle phrase in bold between the two plain-text parts.
        tint.setText(Html.fromHtml("周末是客服休息时间，您可以在" + "<strong>" + "QQ上给我们留言您遇到的问题" + "</strong>" + "，我们一定尽快回复进行处理！"));

        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + AppConfig.serviceQQ;// uin是发送过去的qq号码
                    // Starting the mqqwpa URI throws if no app handles it, and that exception
                    // lands in the catch below, which shows the install hint.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    showToast("需要安装了手机QQ，才能跳转。");
                }

            }
        });

        Button cancel = (Button) layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // The layout choice must come before any findViewById call, because both layouts have to
        // supply the same view ids used below.
        if (AppConfig.nightMode)
            setContentView(R.layout.about_night);
        else
            setContentView(R.layout.about);


        // Status bar coloring needs API 21 or higher; the translucent flag is cleared and the
        // draw-bar-backgrounds flag set so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (AppConfig.nightMode)
                window.setStatusBarColor(getResources().getColor(R.color.topbanner_night));
            else
                window.setStatusBarColor(getResources().getColor(R.color.topbanner));

        }

        // If the package lookup fails, vername stays "" and the label shows only its prefix.
        String vername = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            vername = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        TextView tv_ver = (TextView) this.findViewById(R.id.txt_ver);
        tv_ver.setText("软件版本：" + vername);

        // The text is cleared, but the view still serves as the popup anchor in the QQ handler
        // below.
        TextView tv_qq = (TextView) this.findViewById(R.id.txt_qq);
        tv_qq.setText("");


        LinearLayout btn_qq = (LinearLayout) this.findViewById(R.id.btn_qq);
        btn_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // HOUR_OF_DAY runs 0 to 23, and hours 9 through 19 inclusive pass this check. For
                // example, at 19:45 hour is 19 and the chat path runs, while at 20:05 hour is 20
                // and only the toast is shown.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour < 9 || hour > 19) {
                    showToast("人工客服在线时间为周一至周五9:00-17:00，请于工作时间联系客服。");
                } else {
                    int week = calendar.get(Calendar.DAY_OF_WEEK);
                    // On Saturday or Sunday, within those hours, the popup is shown instead of
                    // opening QQ directly.
                    if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
                        showQqPopup(PageAbout.this, findViewById(R.id.txt_qq));
                    } else {
                        try {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + AppConfig.serviceQQ;// uin是发送过去的qq号码
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            showToast("需要安装了手机QQ，才能跳转。");
                        }
                    }
                }
            }

        });


        LinearLayout btn_introduce = (LinearLayout) this.findViewById(R.id.btn_introduce);
        LinearLayout btn_recommend = (LinearLayout) this.findViewById(R.id.btn_recommend);
        LinearLayout btn_privacy = (LinearLayout) this.findViewById(R.id.btn_yinsi);
        LinearLayout btn_user = (LinearLayout) this.findViewById(R.id.btn_user);

        LinearLayout btn_backup = (LinearLayout) this.findViewById(R.id.btn_backup);
        LinearLayout btn_switchphone = (LinearLayout) this.findViewById(R.id.btn_switchphone);
        LinearLayout btn_manage = (LinearLayout) this.findViewById(R.id.btn_manage);

        TextView backupHeader = (TextView) this.findViewById(R.id.ttt3);
        LinearLayout btn_test = (LinearLayout) this.findViewById(R.id.btn_test);
        final Button btn_opentest = (Button) this.findViewById(R.id.btn_opentest);

        int sver = Integer.valueOf("40");
        if (sver >= 600) {
            btn_manage.setVisibility(View.VISIBLE);

            btn_test.setVisibility(View.VISIBLE);
            if (AppConfig.testMode) {
                btn_opentest.setText("关闭");
            } else {
                btn_opentest.setText("开启");
            }
        }

        btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PageAbout.this, Page_WebManage.class);
                startActivity(intent);
            }
        });

        // Flips the global AppConfig.testMode flag. The button label then names the action the
        // next tap will perform: "关闭" while the mode is on, "开启" while it is off.
        btn_opentest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.testMode = !AppConfig.testMode;
                if (AppConfig.testMode) {
                    btn_opentest.setText("关闭");
                    Toast.makeText(PageAbout.this, "您已经开启开发者模式！", Toast.LENGTH_SHORT).show();
                } else {
                    btn_opentest.setText("开启");
                    Toast.makeText(PageAbout.this, "您已经关闭开发者模式！", Toast.LENGTH_SHORT).show();
                }
                // commit() writes synchronously, so TEST_MODE is on disk before the handler returns.
                SharedPreferences share = getSharedPreferences("myflag", MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putBoolean("TEST_MODE", AppConfig.testMode);
                editor.commit();
            }
        });


        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backup screen opens only when AppConfig.isLogin is true; otherwise a toast
                // is shown and nothing is started.
                if (!AppConfig.isLogin) {
                    showToast("需要登录账号后才能使用本功能！");
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(PageAbout.this, Page_Backup.class);
                startActivity(intent);
            }
        });

        btn_switchphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PageAbout.this, Page_SwitchVIP.class);
                startActivity(intent);
            }
        });

        sn = AppConfig.getSn(this);
        TextView txt_sn = (TextView) this.findViewById(R.id.txt_sn);
        txt_sn.setText("SN: " + sn);

        LinearLayout btn_clear = (LinearLayout) this.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                // The channel toast fires on the 5th, 11th, 17th tap and so on. For example,
                // clickCount 11 gives 11 % 6 = 5.
                if (clickCount % 6 == 5) {
                    String channel = "";
                    try {
                        ApplicationInfo appInfo = PageAbout.this.getPackageManager().getApplicationInfo(PageAbout.this.getPackageName(), PackageManager.GET_META_DATA);
                        // Any exception here, including one from a missing metaData bundle, is
                        // swallowed and nothing is shown.
                        channel = appInfo.metaData.getString("UMENG_CHANNEL");
                        Toast.makeText(PageAbout.this, channel, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            }
        });

        Button btn_copysn = (Button) this.findViewById(R.id.btn_copysn);
        btn_copysn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                // Both branches copy the SN read in onCreate. On HONEYCOMB and later it goes in as
                // a plain-text ClipData, and on older releases through setText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) PageAbout.this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", sn);
                    clipboard.setPrimaryClip(clip);
                } else {
                    ClipboardManager clip = (ClipboardManager) PageAbout.this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(sn);
                }
                Toast.makeText(PageAbout.this, "已复制SN到剪贴板。", Toast.LENGTH_SHORT).show();
            }
        });


        btn_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(PageAbout.this, Page_WebDis.class);
                // The title comes from the "name" extra and the page address from the "url" extra
                // passed to Page_WebDis.
                bundle.putString("url", "http://coupon.example/data/jianzao2/web/gaige.html");
                bundle.putString("name", "考试政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        btn_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(PageAbout.this,
                        recommend.class);
                startActivity(intent);
                PageAbout.this.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }

        });


        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //1、打开一个Activity
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(PageAbout.this, Page_WebDis.class);
                // Unlike the introduce row, this passes "mode" 10 and finishes PageAbout, so
                // returning from the policy page does not come back to this screen.
                bundle.putString("url", AppConfig.privacyUrl);
                bundle.putString("name", "隐私政策");
                bundle.putInt("mode", 10);
                intent.putExtras(bundle);
                PageAbout.this.startActivity(intent);
                PageAbout.this.finish();
            }

        });
        btn_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //1、打开一个Activity
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(PageAbout.this, Page_WebDis.class);
                // Mirrors the privacy handler, with the agreement URL and title.
                bundle.putString("url", AppConfig.agreementUrl);
                bundle.putString("name", "用户协议");
                bundle.putInt("mode", 10);
                intent.putExtras(bundle);
                PageAbout.this.startActivity(intent);
                PageAbout.this.finish();
            }

        });

        SharedPreferences share = getSharedPreferences("myflag", MODE_PRIVATE);
        // The backup, switch-phone and section header views are hidden unless the stored "payapp"
        // flag is true and PurchaseConfig.payMode is nonzero. For example, payapp true with
        // payMode 0 still hides all three.
        if (!share.getBoolean("payapp", false) || PurchaseConfig.payMode == 0) {
            btn_backup.setVisibility(View.GONE);
            btn_switchphone.setVisibility(View.GONE);
            backupHeader.setVisibility(View.GONE);
        }

        ImageButton btn_back = (ImageButton) findViewById(R.id.ImageButton_back);
        btn_back.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so the slide animation
                // applies to this exit.
                PageAbout.this.finish();
                PageAbout.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page-tracking span opened in onResume under the same "PageAbout" name.
        MobclickAgent.onPageEnd("PageAbout");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PageAbout");
        MobclickAgent.onResume(this);
    }

}
