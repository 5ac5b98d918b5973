/*
 * Shows the recommendation page through Page_WebDis, filling in the title and a fixed url extra
 * before the parent reads them.
 */
package com.solnerel.recommend;

import android.os.Bundle;

import com.solnerel.kaoshi.jianzaotwo.Page_WebDis;

/**
 * 推荐网页
 */
public class recommend extends Page_WebDis {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("name", "推荐");
		getIntent().putExtra("url", "http://coupon.example/data/jianzao2/web/recommend.html");
		super.onCreate(savedInstanceState);
	}
}
