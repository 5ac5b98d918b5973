/*
 * Opens the server's manage page through Page_WebDis by setting the title and url extras before
 * the parent's onCreate reads them.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.os.Bundle;

import common.AppConfig;

/**
 * 后台管理网页
 */
public class Page_WebManage extends Page_WebDis {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("name", "后台管理");
		getIntent().putExtra("url", AppConfig.httpUrl + "manage");
		super.onCreate(savedInstanceState);
	}
}
