/*
 * Shows a web page chosen by the "pageFlag" extra: "fuwutiaokuan" loads a bundled HTML asset with
 * JavaScript on, "mail" loads a remote mail page, and any other value, including a missing extra,
 * leaves the WebView empty. The activity adds itself to SysApplication's activity list and reports
 * resume and pause to the analytics agent.
 */
package com.pridelia.mb.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pridelia.mb.utils.SysApplication;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码的显示web页面
 */
public class FindPasswordUiActivity extends Activity {

	private WebView webView1;
	private String pageFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		// 把activity存入list
		SysApplication.getInstance().addActivity(this);
		
		pageFlag = getIntent().getStringExtra("pageFlag");
		
		initView();
	}	
	/**
	 * 显示区域
	 */
	public void initView(){
		
		//赋值ID
		webView1 = (WebView) findViewById(R.id.webview1);
		// Calling equals on the constant keeps a null pageFlag from throwing.
		if("fuwutiaokuan".equals(pageFlag)){
			//启用JavaScript
			webView1.getSettings().setJavaScriptEnabled(true);
			//加载assets页面
			webView1.loadUrl("file:///android_asset/html/fuwutiaokuan.html");
			
		} else if("mail".equals(pageFlag)){
			webView1.loadUrl("https://m.mail.qq.com");			
		}
		
	}
	/**
	 * 警告!返回键
	 */
	@Override
	public boolean onKeyDown(int keyCoder,KeyEvent keyEvent){
		// Only the back key is consumed; other keys go to the default handling. Back reopens FindPasswordActivity
		// instead of going back in the WebView history.
		if(keyCoder==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(FindPasswordUiActivity.this,FindPasswordActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCoder,keyEvent);
	}
	
	/**
	 * 友盟数据统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so each visit is reported with a start and an end.
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
