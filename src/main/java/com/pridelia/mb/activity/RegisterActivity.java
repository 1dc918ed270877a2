/*
 * Hosts the sign-up screen as two swipeable tabs, one holding PhoneRegisterFragment and one
 * holding EmailRefisterFragment. onCreate registers the activity with the SysApplication instance
 * and sets up the title bar. It then builds the fragment list, wraps it with the tab titles in a
 * FragmentsAdapter, and links the tab strip to the ViewPager.
 */
package com.pridelia.mb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pridelia.mb.adapter.FragmentsAdapter;
import com.pridelia.mb.base.BaseFragmentActivity;
import com.pridelia.mb.fragments.EmailRefisterFragment;
import com.pridelia.mb.fragments.PhoneRegisterFragment;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.util.ArrayList;

import org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip;

public class RegisterActivity extends BaseFragmentActivity{
	private CommonTitleBarView commonTitleBarView;
	// 选择项目适配器
		private FragmentsAdapter adapter;
		// 选项卡数组
		private String[] titles;
		// 选项卡集合
		private PagerSlidingTabStrip pst_Registeractivity_Tabs;
		//fragments集合
		private ArrayList<Fragment> fragments;
		//viewpager
		private ViewPager vp_Registeractivity_Viewpager;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_registeractivity_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		commonTitleBarView.setLeftText(R.string.back_text);
		commonTitleBarView.setCenterText(R.string.register_text);
		//设置标题栏背景；
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Routing through onBackPressed gives the title bar's back area the same
						// finish and slide animation as the hardware back key.
						onBackPressed();
					}
				});
		
		//string
		titles = getResources().getStringArray(R.array.registers);
		//viewpager
		vp_Registeractivity_Viewpager = (ViewPager) findViewById(R.id.vp_registeractivity_viewpager);
		
		pst_Registeractivity_Tabs = (PagerSlidingTabStrip) findViewById(R.id.pst_registeractivity_tabs);
		
        //adapter
		fragments = new ArrayList<Fragment>();
		fragments.add(new PhoneRegisterFragment());
		fragments.add(new EmailRefisterFragment());		
		
		adapter = new FragmentsAdapter(getSupportFragmentManager(), titles, fragments);
		//设置viewapper
		vp_Registeractivity_Viewpager.setAdapter(adapter);
		
		pst_Registeractivity_Tabs.setViewPager(vp_Registeractivity_Viewpager,new TextView(this),null);
		
	}
	

	/**
	 * overridePendingTransition applies to the transition just started, so it is called right
	 * after finish; intoAnim holds the mirror animations for moving forward.
	 */
	public void backAnim() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void intoAnim() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}

}
