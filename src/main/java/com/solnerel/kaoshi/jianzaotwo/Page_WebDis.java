/*
 * Shows a web page in an in-app WebView under a title bar. The caller supplies the title as the
 * name extra and the address as the url extra, and the back button only finishes the activity.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页显示：标题取extras中的name，网页取url
 */
public class Page_WebDis extends Activity {
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_webdis);
		// The intent must carry extras. Subclasses add name and url before calling super, so both
		// are present by this point.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txt_title)).setText(extras.getString("name"));
		webView = (WebView) findViewById(R.id.webview);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(extras.getString("url"));

		findViewById(R.id.ImageButton_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
