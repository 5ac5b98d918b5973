/*
 * Main screen that hosts a content fragment between left and right sliding menus, and also sets up
 * the app's shared state. onCreate loads cached login, display and price settings from the mylogin
 * and myflag preferences into AppConfig and PurchaseConfig. It then builds the sliding menu and
 * fragments, checks pending payment orders and starts a background fetch of remote configuration.
 * A task delayed by one second either shows the night-mode prompt, once per app version, or runs
 * the first-run popup and server check. nightModeActive remembers the mode at creation, and
 * onResume restarts the activity when AppConfig.nightMode has changed since.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import data.ServerCheckTask;

import common.AppConfig;
import common.FirstRunPopupTask;
import common.HomeFragment;
import common.MenuFragment;
import common.RightMenuFragment;

import payment.PayOrderQueryTask;
import payment.PayStatusTask;
import payment.PurchaseConfig;

public class MainActivity extends ActionBarActivity {
    public static int pageIndex = 1;
	public Fragment contentFragment;       // 中间内容选择
	public SlidingMenu slidingMenu;        // 左右滑出菜单
	/**
	 * Snapshot of AppConfig.nightMode taken at the end of onCreate; onResume compares against it.
	 */
	public boolean nightModeActive = false; // 夜间模式激活即每次重启
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	public long lastBackPressTime = 0;     // 两次退出事件统计
	/**
	 * Set in onCreate to the most recently created MainActivity.
	 */
	public static MainActivity instance = null;

	/**
	 * 切换内容页面
	 * 
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// Every switch sets the action bar back to standard navigation and visible, and allows
		// full-screen swiping again, whatever the previous page had set.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().show();
		// 内容页面可以滑出菜单
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// 记录最新的页面变化
		contentFragment = fragment;
		
		// contentFragment is updated before the replace, so onSaveInstanceState saves the fragment
		// now shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_id, fragment)
				.commit();

		Handler handler = new Handler();
		// Closing the menu is put off by 50 ms; commit() itself only schedules the replace on the
		// main thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				slidingMenu.showContent();
			}
		}, 50);
	}
	
	private void setupFragments() {
		// Three separate transactions fill the content, left-menu and right-menu containers;
		// contentFragment must already be set, so onCreate assigns it just before calling this.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame_id, contentFragment).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_id, new MenuFragment()).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_frame_id, new RightMenuFragment()).commit();
	}
 
	/**
	 * 内容初始化创立
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		instance = this;
		//0、先取出session阶段的数据到缓存
        if(PurchaseConfig.priceInfo.equals(PurchaseConfig.basePriceInfo)){
            //读取登陆缓存信息
    		SharedPreferences pref = getSharedPreferences("mylogin", MODE_PRIVATE);
    		// This load runs only while PurchaseConfig.priceInfo still equals basePriceInfo; once
    		// a different price text has been loaded, later re-creations such as restartActivity
    		// skip it and keep the in-memory values.
    		AppConfig.cookie = pref.getString("cookie", null);
    		AppConfig.phone = pref.getString("phone", null);
    		AppConfig.userName = pref.getString("username", "匿名账户");
    		AppConfig.password = pref.getString("password", "");
    		AppConfig.isLogin = pref.getBoolean("login", false);
    		AppConfig.sex = pref.getInt("sex", 0);
    		AppConfig.grade = pref.getInt("grade", 0);
    		AppConfig.userId = pref.getInt("userid", 0);
            AppConfig.realNameStatus = pref.getInt("shiming", 0);
    		//基础信息的读取，本地保存学习的当前题库编号
    		SharedPreferences myflag=getSharedPreferences("myflag", MODE_PRIVATE);
    		AppConfig.nightMode =myflag.getBoolean("nightmode", false);
    		AppConfig.fontSize =myflag.getFloat("fontsize", 16f);
    		// Falls back to the current kemuId, so a missing key keeps the built-in subject.
    		AppConfig.kemuId = myflag.getInt("OursKemuID", AppConfig.kemuId);
            // A stored value different from the base also turns off this load block and the remote
            // fetch for the rest of the process.
            PurchaseConfig.priceInfo = myflag.getString("priceinfo", PurchaseConfig.priceInfo);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 取较小图做为主体的版式比例基础
            AppConfig.screenWidth= Math.min(dm.heightPixels, dm.widthPixels);
            // Min and max make the values independent of orientation: a 1920x1080 landscape report
            // gives screenWidth 1080 and screenHeight 1920.
            AppConfig.screenHeight= Math.max(dm.heightPixels, dm.widthPixels);
            // 手机屏幕像素密度比值
            AppConfig.density = dm.density;
        }
		// Orientation is locked to portrait before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.content_frame);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //获取是否夜间模式的变量
        	if(AppConfig.nightMode){
        		window.setStatusBarColor(getResources().getColor(R.color.topbanner_night));
        	}else{
        		window.setStatusBarColor(getResources().getColor(R.color.topbanner));
        	}
        }
 
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Zero elevation takes away the action bar shadow on API 21 and later.
			actionBar.setElevation(0.0f);
		}
		
		// 根据当前题库编号设置标题
		for(int p=0;p<AppConfig.kemuIds.length;p++){
			// kemuIds and kemuNames are parallel arrays; with no match the title stays at its
			// default.
			if(AppConfig.kemuId==AppConfig.kemuIds[p]){
				actionBar.setTitle(AppConfig.kemuNames[p]);
				break;
			}
		}

        // 设置左右滑出效果
		initSlidingMenu();
        // initSlidingMenu runs before setupFragments, which fills menu_frame_id and
        // right_frame_id; on re-creation the shown fragment is restored under mContent, the key
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            contentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        } else { // 默认显示首页
			contentFragment = new HomeFragment();
		}

		// 内容及左右菜单页面设置
		setupFragments();
		// 检查未完成的支付订单
		checkPendingOrders();
		// Fetches remote settings only while payapp is false and the price text is still the base
		// value.
		checkRemoteConfig();
		// 延迟任务调用，页面显示1秒后，再具体检查更新信息。
		Handler check = new Handler();
		check.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The key includes versionCode, e.g. nightmodever42, so each new app version
				// prompts again; if the package lookup fails the key ends in 0.
				String promptKey = "nightmodever";
				int versionCode=0;
				try {versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;} catch (PackageManager.NameNotFoundException e) {}
				promptKey = promptKey + versionCode;
				SharedPreferences pref = getSharedPreferences("myflag", MODE_PRIVATE);
				// 当前版本未提示过且未开启夜间模式时，显示夜间模式提示
				if (pref.getBoolean(promptKey, false) || AppConfig.nightMode) {
					// Reached when this version has already prompted or night mode is on; only
					// then do the first-run popup and the server check run, so a launch that shows
					// the prompt skips both.
					new FirstRunPopupTask(MainActivity.this, findViewById(R.id.content_frame_id)).execute();
					// 宣告注册
					new ServerCheckTask(MainActivity.this).execute("ok");
				} else {// 弹出夜间模式提醒用户
					showNightModePrompt(MainActivity.this,
							findViewById(R.id.content_frame_id));
					// 记录当前版本已提示
					SharedPreferences.Editor editor = pref.edit();
					// commit() writes synchronously, so the flag is stored before this task ends.
					editor.putBoolean(promptKey, true);
					editor.commit();
				}
				
			}
		}, 1000);
		
		// 记录APP当前模式，如果变更重启
		nightModeActive = AppConfig.nightMode;
		// The action bar background follows the mode captured in nightModeActive.
		if(nightModeActive){
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_topbanner));
		}else{
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));
		}
	}


    /**
     * 查询未完成的支付订单
     */
    private void checkPendingOrders(){
    	SharedPreferences pref = getSharedPreferences(
     			   "myflag", Activity.MODE_PRIVATE);
    	 // Either trade number is null when its key is absent.
    	 String WXOut_Trade_No=pref.getString("WXOutTradNo", null);				    	
		 String OutTradNo=pref.getString("ZFBOutTradNo", null);
		 boolean PaySuccess=pref.getBoolean("payapp", false);
		 // Both queries are skipped once payapp is true; each trade number that is present starts
		 // its own task, so both can run.
		 if(!PaySuccess){
			 // 查询订单状态
				if(WXOut_Trade_No!=null){
		    		new PayOrderQueryTask(this).execute(WXOut_Trade_No);  		
		    	}
				if(OutTradNo!=null){
					// The second query sends the order string from AppConfig.getOrderInfo, not the
					// stored trade number.
					String OrderInfo =AppConfig.getOrderInfo(this);
					new PayStatusTask(this,true).execute(OrderInfo);
				}
		}
    }
    
    /**
     * 读取远程配置参数
     */
    private void checkRemoteConfig(){
        //读取远程的配置信息
        SharedPreferences pref = getSharedPreferences("myflag", MODE_PRIVATE);
        // Runs only for unpaid installs whose price text is still the base value.
        if(!pref.getBoolean("payapp", false)){
        	// 如果已经是升级最新版了，就放弃远程配置了
			if(PurchaseConfig.priceInfo.equals(PurchaseConfig.basePriceInfo)){
			 new Thread(new Runnable() {
		 			@Override
		 			public void run() {
		 			    try {
		 				   // Waits 3 s on this background thread before fetching; connect and read
		 				   // each time out after 5 s.
		 				   Thread.sleep(3000);
		 			       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();             
		 		    	   HttpURLConnection conn = (HttpURLConnection) new URL("http://coupon.example/data/jianzao2/yun20190118.xml").openConnection();
		 		    	   conn.setRequestMethod("GET");
		 		    	   conn.setDoInput(true);
		 		    	   conn.setConnectTimeout(5000);
		 		    	   conn.setReadTimeout(5000);
		 		    	   conn.connect();
		 		    	   InputStream in = conn.getInputStream();
		                   DocumentBuilder db = dbf.newDocumentBuilder();
		                   Document doc = db.parse(in);
		                   Element rootElt = doc.getDocumentElement();
		                   in.close();
		                   conn.disconnect();
		                   // Only the first SYSINFO element is read; a document without one leaves
		                   // sysinfo null, and the next line throws into the catch.
		                   Element sysinfo=(Element)rootElt.getElementsByTagName("SYSINFO").item(0); 
		                   // A marker sequence in payword is replaced with a line break.
		                   PurchaseConfig.payWord=sysinfo.getAttribute("payword").replace("*#68#*", "\n\r");
		                   SharedPreferences pref = getSharedPreferences("myflag", MODE_PRIVATE);
		           		   SharedPreferences.Editor editor = pref.edit();
		           		   
		           		   // getAttribute returns an empty string for a missing attribute, so the
		           		   // empty check is what skips absent fields.
		           		   if( sysinfo.getAttribute("priceinfo")!=null && !sysinfo.getAttribute("priceinfo").equals("") ){
		           			 	PurchaseConfig.priceInfo=sysinfo.getAttribute("priceinfo");
		           		   		editor.putString("priceinfo", PurchaseConfig.priceInfo);
		           		   }
		           		   // Integer.valueOf throws on a missing or non-numeric ad attribute; the
		           		   // catch then skips qq, domain and the commit, but static fields already
		           		   // set stay changed in memory.
		           		   if(0 != Integer.valueOf(sysinfo.getAttribute("ad"))){
		           			   AppConfig.adMode =Integer.valueOf(sysinfo.getAttribute("ad"));
		           			   editor.putInt("ad", 0);
		           		   }
		           		   if( sysinfo.getAttribute("qq")!=null && !sysinfo.getAttribute("qq").equals("")){
		           			   AppConfig.serviceQQ =sysinfo.getAttribute("qq");
		           			   editor.putString("ServiceQQ", AppConfig.serviceQQ);
		           		   }
		           		   // The regex needs the whole value to be the app domain, optionally
		           		   // preceded by labels of word characters and hyphens; the base URL is
		           		   // rebuilt with a trailing slash and saved as httpurl.
		           		   if( sysinfo.getAttribute("domain")!=null && sysinfo.getAttribute("domain").matches("([\\w-]+\\.)*coupon\\.example") ){
		           			   // 更新主域名，只接受本应用自己的域名及其子域名
		           			   AppConfig.httpUrl ="http://"+sysinfo.getAttribute("domain")+"/";
		           			   editor.putString("httpurl", AppConfig.httpUrl);
		   			       }
		           		   // Nothing is persisted until this commit; an exception before it drops
		           		   // every preference edit of this run.
		           		   editor.commit();
		 			    } catch (Exception e) {
		 				    
		 			    }
		 			}
			 	}).start();
			}
        }
    }
	
	public void showNightModePrompt(Context mContext, View parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The exit-dialog layout is reused with its title, text and buttons relabelled.
		View vPopupWindow = inflater.inflate(R.layout.popup_exit, null, false);

		// Match-parent size covers the whole screen, and the popup is focusable, so it takes input
		// while shown.
		final PopupWindow window = new PopupWindow(vPopupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true); // 宽高
		window.setAnimationStyle(R.style.PopupAnimation_alpha);
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);

		TextView txtContent = (TextView) vPopupWindow
				.findViewById(R.id.content);
		txtContent
				.setText(Html
						.fromHtml("青木题库最新升级支持暗夜模式，更加护眼省电，特别适合采用OLED屏幕的手机，是否进入侧滑菜单开启？"));
		TextView txtTitle = (TextView) vPopupWindow.findViewById(R.id.title);
		txtTitle.setText("暗夜模式");

		Button btnBack = (Button) vPopupWindow.findViewById(R.id.btnOk);
		btnBack.setText("去开启");
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				// After dismissing, toggles the left sliding menu.
				slidingMenu.toggle();
			}
		});
		Button btnExit = (Button) vPopupWindow.findViewById(R.id.btnBack);
		btnExit.setText("暂不使用");
		btnExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}
    
	public SlidingMenu getSlidingMenu() {
		return this.slidingMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home toggles the left menu; btn_moreuse opens the right (secondary) menu.
		case android.R.id.home:
			slidingMenu.toggle();
			return true;
		case R.id.btn_moreuse:
			slidingMenu.showSecondaryMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under mContent, the key onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent",
				contentFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断点击的是否是按键以及是否是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first press of a key counts, not auto-repeats. A first press at 10000 ms
			// shows the toast; a second at 11500 ms (1500 ≤ 2000) exits, while one at 12500 ms
			// shows the toast again.
			long nowTime = System.currentTimeMillis();
			if ((nowTime - lastBackPressTime) > (2 * 1000)) {
				Toast.makeText(this, "再按一次退出青木题库！",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = nowTime;
				return true;
			} else {
				finish();
				// System.exit ends the whole process after finish, not just this activity.
				System.exit(0);
			}
		}

		// Other keys and repeated events are reported as not handled.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Catches a night-mode change made while another screen was on top; the restart rebuilds
        // layout and colours in onCreate.
        if(nightModeActive != AppConfig.nightMode){
        	// 夜间模式变更后重启页面
        	restartActivity();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.acbar_item, menu);
		return true;
	}

	public void restartActivity() {
		// Starts a new MainActivity and finishes this one, so onCreate runs again with the current
		// mode.
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void initSlidingMenu() {
		// SlidingMenu初始化
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.rightshadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeEnabled(false);
  		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		// LEFT_RIGHT mode uses menu_frame as the left menu and right_frame as the secondary menu.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setMenu(R.layout.menu_frame);
		slidingMenu.setSecondaryMenu(R.layout.right_frame);
		slidingMenu.setRightBehindWidthRes(R.dimen.slidingmenu_right_offset);
	}

}
