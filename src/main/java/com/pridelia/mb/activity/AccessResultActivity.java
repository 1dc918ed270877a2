/*
 * Shows why the user cannot open an application, using two extras from the starting Intent: the
 * "appid" number and a "code" string. The "admin" value saved in the "entId" preferences decides
 * the message. One admin value shows the code as plain text. Another turns known codes into an
 * HTML message with a tappable link. The appid only picks the title text. Leaving the screen, by
 * the title-bar button or Back, finishes the activity and then runs backAnim.
 */
package com.pridelia.mb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

/**
 * 关闭某个应用页面
 * 
 */
public class AccessResultActivity extends  BaseActivity {
	private TextView tv_accessresultactivity_result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessresultactivity);
		
		Intent intent=this.getIntent();
		// A missing appid extra gives -1, which matches no case in the switch below, so the title
		// text is then never set here.
		Integer appid = intent.getIntExtra("appid",-1);
		String code = intent.getStringExtra("code");
		
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		tv_accessresultactivity_result = (TextView) findViewById(R.id.tv_accessresultactivity_result);
		
		commonTitleBarView.setCommonTitle(8, 0, 0, 8, 8);
		//管理员判断是否装载此应用
		SharedPreferences share = this.getSharedPreferences("entId", 0);
		String admin = share.getString("admin", "");
		// An empty or unmatched admin value leaves the result text as the layout defines it. The
		// adminfunc branch shows a message only when code equals the havenoaccess or havenoinstall
		// string.
		if(!TextUtils.isEmpty(admin)&&admin.equals(getString(R.string.adminfuncno))){
			tv_accessresultactivity_result.setText(code);
		}else if(!TextUtils.isEmpty(admin)&&admin.equals(getString(R.string.adminfunc))){
			if (getString(R.string.havenoaccess).equals(code)) {
				// 用户没权限
				Spanned spannedStr = Html.fromHtml("您暂无权限使用，请登录<a href=\"https://portal.example//saas//security//login.jsp\">办公平台</a>，进入系统管理，分配权限以使用！");
				tv_accessresultactivity_result.setText(spannedStr);
			} else if (getString(R.string.havenoinstall).equals(code)) {
				// 企业没装载此应用
				Spanned spannedStr = Html.fromHtml("您暂不能使用此应用，请登录<a href=\"https://portal.example//saas//security//login.jsp\">办公平台</a>，进入系统管理，完成安装、分配权限以使用！");
				tv_accessresultactivity_result.setText(spannedStr);
			}
			// 使网页链接可点击
			tv_accessresultactivity_result.setMovementMethod(LinkMovementMethod.getInstance());
		}
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 退出本界面
				backAnim();
			}
		});
		// Maps the appid to a title string resource, for example 6 gives repairapplication and 11
		// gives signapplication.
		switch (appid) {
		case 8:// log
			commonTitleBarView.setCenterText(R.string.logapplication);
			break;
		case 6:// repair
			commonTitleBarView.setCenterText(R.string.repairapplication);
			break;
		case 2:// apply
			commonTitleBarView.setCenterText(R.string.applyapplication);
			break;
		case 10:// share
			commonTitleBarView.setCenterText(R.string.shareapplication);
			break;
		case 11:// sign
			commonTitleBarView.setCenterText(R.string.signapplication);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		backAnim();
	}

}
