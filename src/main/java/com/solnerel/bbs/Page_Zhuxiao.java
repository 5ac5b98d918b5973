/*
 * Lets a logged-in user cancel their account in two steps. The get-code button makes a new
 * six-digit verifyCode and signs it with the phone number and a timestamp using SignatureBuilder.
 * It posts the signed text to the SMS endpoint and starts a 120-second resend countdown, which a
 * failed reply cancels. The cancel button checks the typed code against verifyCode on the device
 * first, and only then posts phone, encoded user id and code to apiUrl with OkHttp. On success it
 * clears the stored login preferences and resets the shared AppConfig login fields, then closes
 * the page.
 */
package com.solnerel.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.kaoshi.jianzaotwo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringEncoder;

import common.AppConfig;

import payment.SignatureBuilder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 账户注销
 * 
 */

public class Page_Zhuxiao extends Activity {
	public Button registerButton;
	public Button codeButton;
	public SmsCountDownTimer countDownTimer;
	public EditText codeInput;
	public TextView phoneText;
	public final String tag = Page_Zhuxiao.class.getSimpleName();
	/**
	 * Built once when the activity object is constructed, so a later change to AppConfig.httpUrl,
	 * such as MainActivity's remote config, reaches only pages created after it.
	 */
	public String apiUrl =AppConfig.httpUrl+"api/UserZhuxiao";
	public String statusCode="301";
	/**
	 * Replaced in onCreate before any listener is bound, and again on every get-code click; the
	 * cancel button compares the input with whatever value is current.
	 */
	public String verifyCode ="xxxxxx";
	
	/**
	 * 验证码重发倒计时
	 */
	public class SmsCountDownTimer extends CountDownTimer {

		/**
		 * Drives codeButton: it is disabled with a seconds label while running and re-enabled when
		 * finished.
		 */
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Also called directly from the SMS reply handler right after cancel(), so the button
		 * comes back at once when the request fails.
		 */
		@Override
		public void onFinish() {codeButton.setText("获取验证码");codeButton.setClickable(true);}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled again on every tick; with 119400 ms left the label shows 119, because
			// integer division drops the fraction.
			codeButton.setClickable(false);
			codeButton.setText("(" + millisUntilFinished / 1000 + ") 秒后重发");
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取是否夜间模式的变量
		if(AppConfig.nightMode){
			setContentView(R.layout.page_zhuxiao_night);
		}else{
			setContentView(R.layout.page_zhuxiao);
		}
		
		// Status bar colouring needs API 21; translucent status is cleared and system bar
		// backgrounds enabled so that setStatusBarColor takes effect.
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

		phoneText = (TextView) this.findViewById(R.id.phone);
		phoneText.setText(AppConfig.phone);
		codeInput = (EditText) this.findViewById(R.id.yanzhengcode);
		registerButton = (Button) this.findViewById(R.id.btnregister);
		// 120000 ms with 1000 ms ticks gives a two-minute resend lock, with the label updated once
		// per second.
		countDownTimer = new SmsCountDownTimer(120000, 1000);
		codeButton = (Button) this.findViewById(R.id.btn_getcode);
		//获取验证码的值，6位的随机数
		verifyCode =generateCode();
		// Listeners are bound only after codeButton, codeInput and registerButton are found, since
		// the handlers use them.
		this.bindListeners();

		
		// 返回键
		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The transition is set before finish so the page slides out to the right.
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
		});
	}
	
	
	/**
	 * 页面暂停，加入友盟分析
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so each start has a matching end.
		MobclickAgent.onPageEnd("Page_Zhuxiao");
		MobclickAgent.onPause(this);
	}

	/**
	 * 页面运行，加入友盟分析
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_Zhuxiao");
		MobclickAgent.onResume(this);
	}
	
	// 按照汉字2字节，ASCII字符1字节的规则，计算字符串的字节长度
	public static int countBytes(String s) {
		// Example: "a中b" counts 1 + 2 + 1 = 4; null returns 0 early, and an empty string also
		// gives 0 through the loop.
		if (s == null) {
			return 0; // 统计空字符串长度为0
		}
		char[] sc = s.toCharArray(); // 将字符串转为字符数组
		int len = 0; // 统计长度
		for (int i = 0; i < sc.length; i++) {
			len++; // 每个字符长度+1
			if (!isAsciiChar(sc[i])) {
				len++; // 如果是非ASCII字符，长度再+1
			}
		}
		return len; // 返回字符串的字节长度
	}

	// 检测是否含有中文
	public boolean containsChinese(String str) {
		// Matches one character in the range U+4E00 to U+9FA5; find() is true on the first hit
		// anywhere and false for an empty string, while a null str throws from matcher().
		String reg = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(str);
		return mat.find();
	}

	// 检测是否为ASCII字符
	public static boolean isAsciiChar(char cha) {
		// Integer division by 128 is zero only for codes 0 to 127: 'A' (65) gives 0 and true,
		// while '中' (20013) gives 156 and false.
		return (cha / 128) == 0;
	}

	/**
	 * 1，先点击获取验证码，请求服务器发送短信并开始倒计时。2，然后点击注销，本地校验验证码后连同验证码提交注销请求
	 */
	private void bindListeners() {
		codeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A fresh code for each request, so a code from an earlier SMS stops matching once
				// the button is pressed again.
				verifyCode =generateCode();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String result = null;
						// The same timestamp is sent both inside the signed string and as the
						// TimeMillis header.
						long tsTime = System.currentTimeMillis();
						String signedContent =new SignatureBuilder().sign(AppConfig.phone+"|"+verifyCode+"|"+tsTime);
				    	   try{
					    	     HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.httpUrl+"/api/SendSMSZhuxiao").openConnection();              
					             // 允许输入输出流
					               conn.setDoInput(true);
					               conn.setDoOutput(true);
					               conn.setUseCaches(false);
					               // 使用POST方法
					               conn.setRequestMethod("POST");
					               conn.setRequestProperty("Connection", "Keep-Alive");
					               conn.setRequestProperty("Charset", "UTF-8");
					               
					               conn.setRequestProperty("TimeMillis",""+tsTime);

					               // Fixed boundary literal; the body below writes one part named
					               // content, then the closing boundary with its trailing dashes.
					               conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
					               DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					               dos.writeBytes("--" + "*****" + "\r\n");
					               dos.writeBytes("Content-Disposition: form-data; name=\"content\";Content-Type:application/octet-stream" + "\r\n");
					               dos.writeBytes("\r\n");

					               // URL-encoding keeps the payload ASCII, which matters because
					               // writeBytes keeps only the low byte of each char.
					               dos.writeBytes(URLEncoder.encode(signedContent,"utf-8")+"\r\n");
					               dos.flush();      
					               dos.writeBytes("--" + "*****" + "--" + "\r\n");
					               dos.flush();
					               
					               // Reading the response completes the request; body lines are
					               // joined with no separators.
					               InputStream input = conn.getInputStream(); 
					               StringBuffer sb1 = new StringBuffer();
                                   BufferedReader in = new BufferedReader(new InputStreamReader(input));
                                   String line = "";
                                   while ((line = in.readLine()) != null) {
                                       sb1.append(line);
                                   }

                                   result= sb1.toString();                  
                                   dos.close();
                                   in.close();
                                   conn.disconnect();
				    	   }catch (Exception e){				    		   
				    		   // Any URL, I/O or signing failure gives null, which onPostExecute
				    		   // reports as no response.
				    		   result=null;
				    	   }	
					       return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if (result == null) {
							Toast.makeText(Page_Zhuxiao.this, "网络端无响应！",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								boolean IsSuccess = jsonObject
										.getBoolean("IsSuccess");
								// Both branches show the server's Result text; only a failure also
								// resets the countdown.
								if (IsSuccess) {
									String Result = jsonObject
											.getString("Result");
									Toast.makeText(Page_Zhuxiao.this, Result,
											Toast.LENGTH_SHORT).show();
								} else {
									String Result = jsonObject
											.getString("Result");
									Toast.makeText(Page_Zhuxiao.this, Result,
											Toast.LENGTH_SHORT).show();
									countDownTimer.cancel();
									countDownTimer.onFinish();
								}
							} catch (JSONException e) {
								Toast.makeText(Page_Zhuxiao.this, "网络端无响应！",
										Toast.LENGTH_SHORT).show();
								// A reply that is not valid JSON, or lacks IsSuccess or Result, is
								// treated like a failure and also unlocks the button.
								countDownTimer.cancel();
								countDownTimer.onFinish();
							}
						}
					}
				}.execute();
				// Starts on the UI thread as soon as the task is queued, before any reply, so the
				// button locks at once; the reply handlers may cancel it later.
				countDownTimer.start(); //开始重发倒计时
			}
		});
		registerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Exact string comparison: any extra space or a different length in the input
				// fails, and the server is not called.
				if(!verifyCode.equals(codeInput.getText().toString())){  //本地验证通过后，再调用服务器
					Toast.makeText(Page_Zhuxiao.this,"验证码不正确!", Toast.LENGTH_LONG).show();
				}else{
					new AsyncTask<Void, Void, String>() {
						private ProgressDialog progressDialog;

						@Override
						protected String doInBackground(Void... arg0) {
					        String result = null;
					        try {		       	           	        		         
								FormBody.Builder builder = new FormBody.Builder();
								builder.add("phone", AppConfig.phone);
								// The user id goes through StringEncoder, while phone and code are
								// sent as plain form fields.
								builder.add("userid", new StringEncoder().encode(""+AppConfig.userId));
								builder.add("code", verifyCode);
								FormBody body = builder.build();		
								Request req = new Request.Builder().url(apiUrl).post(body).build();
								// A null body or any exception ends in null, which is shown as a
								// network failure.
								result = new OkHttpClient().newCall(req).execute().body().string();
							} catch (Exception e) {
								result = null;
						    }	
					       return result;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The spinner is created on the UI thread in onPreExecute and cancelled
						// first thing in onPostExecute, whatever the result.
						progressDialog = new ProgressDialog(Page_Zhuxiao.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setTitle("提交中...");
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(String result) {
						progressDialog.cancel();
						if(result==null){
		    					Toast.makeText(Page_Zhuxiao.this, "失败！请检查网络！", Toast.LENGTH_SHORT).show();
		    			}else{
		    				 try {
		    					JSONObject jsonObj = new JSONObject( result);
	                            String Result = jsonObj.getString("Result");
	                            // getString runs before getBoolean, so a reply without Result
	                            // fails with JSONException and is only logged.
	                            boolean isSuccess = jsonObj.getBoolean("IsSuccess");
		    					if(isSuccess)
		    					{
		    						Toast.makeText(Page_Zhuxiao.this,Result, Toast.LENGTH_SHORT).show();
		    						//清空数据
		    						SharedPreferences loginPreferences = getSharedPreferences("mylogin", MODE_PRIVATE);
		    						SharedPreferences.Editor editor = loginPreferences.edit();
		    						editor.clear();
		    						editor.commit();
		    						
		    						// The in-memory AppConfig copy is reset as well; otherwise it
		    						// would keep the cancelled account for the rest of the
		    						// process.
		    						AppConfig.cookie =null;
		    						AppConfig.userName ="匿名用户";
		    						AppConfig.password ="qian";
		    						AppConfig.isLogin =false;
		    						AppConfig.grade =0;
		    						AppConfig.realNameStatus =0;
		    						AppConfig.phone =null;
		    						AppConfig.userId =0;
		    	                    
		    						finish();
		    					}else{
		    						Toast.makeText(Page_Zhuxiao.this,Result, Toast.LENGTH_SHORT).show();
		    					}
		    				 } catch (JSONException e) {
		    				     // Parse errors are only logged: no toast is shown and the page
		    				     // stays open.
		    				     Log.e(tag, e.toString());
		    				  }
		    			  }
					}
				}.execute();				  
				}
			}
		});
	}
	
	//生成验证码
	public String generateCode(){
		StringBuilder builder = new StringBuilder(6);
	    for (int i = 0; i < 6; i++){
	    	// Each digit is nextInt(10) used as an index into the digit string; for example
	    	// 0,4,2,9,1,7 gives "042917", and leading zeros survive because the result is a
	    	// String.
	    	builder.append("0123456789".charAt(new SecureRandom().nextInt(10)));
	    }
	    return builder.toString();
	}
}
