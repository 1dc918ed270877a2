/*
 * Shows a WebView chosen by the "pageFlag" extra: "fuwutiaokuan" loads bundled terms HTML with
 * JavaScript enabled, "mail" loads a remote mail page, and any other or missing value leaves it
 * blank.
 */
package com.pridelia.mb.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.SysApplication;
import com.saas.mainpage.R;

/**
 * 网页显示页面
 * 
 */
public class UiActivity extends BaseActivity {
	private WebView webView1;
	private String pageFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		SysApplication.getInstance().addActivity(this);
		pageFlag = getIntent().getStringExtra("pageFlag");
		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		webView1 = (WebView) findViewById(R.id.webview1);
		if ("fuwutiaokuan".equals(pageFlag)) {
			webView1.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
			webView1.loadUrl("file:///android_asset/html/fuwutiaokuan.html");
		} else if ("mail".equals(pageFlag)) {
			webView1.loadUrl("http://m.mail.qq.com");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and plays backAnim without going back in the WebView history.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			backAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
