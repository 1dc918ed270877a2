/*
 * Hosts the workbench's my-work screen: a tabbed ViewPager whose pages come from
 * WorkBenchApplyFragmentAdapter, built from a titles array resource and the pageFlag passed in the
 * launching Intent. The back button and the system back key close the screen with a slide-right
 * animation. The add button opens ApplyNewEditActivity with a slide-left animation.
 */
package com.pridelia.mb.approve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.adapter.WorkBenchApplyFragmentAdapter;
import com.pridelia.mb.base.BaseFragmentActivity;
import com.saas.mainpage.R;

import org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip;

/**
 * 工作台 --》我的工作
 */
public class MyWorkActivity extends BaseFragmentActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager vpage;
	private String[] titles;
	private LinearLayout back;
	private LinearLayout addApply;
	private WorkBenchApplyFragmentAdapter adapter;
	private String pageFlag = "";	//显示区分标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchapplyactivity);
		// Replaces the empty default, so if the Intent has no pageFlag extra, null is handed to
		// the adapter.
		pageFlag = getIntent().getStringExtra("pageFlag");
		
		tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		vpage = (ViewPager) this.findViewById(R.id.id_viewpager);
		
		titles = this.getResources().getStringArray(R.array.workbench_apply_titles);
		adapter = new WorkBenchApplyFragmentAdapter(getSupportFragmentManager(), titles, pageFlag);
		vpage.setAdapter(adapter);
		// The tab strip is bound only after vpage has its adapter.
		tabs.setViewPager(vpage, new TextView(this), null);
		back = (LinearLayout) this.findViewById(R.id.apply_back_btn);
		addApply = (LinearLayout) this.findViewById(R.id.apply_add);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();//回退
				// Called right after finish so that closing uses the slide-back animation, the
				// same pair used by backAnim.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		addApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MyWorkActivity.this, ApplyNewEditActivity.class);
				startActivity(intent);
				// Uses the same entering animation pair as intoAnim.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// The animation override comes after the activity has been asked to finish, so it applies
		// to the closing transition.
		super.onBackPressed();
		this.finish();
		backAnim();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	/**
	 * 回退时的动画效果
	 */
	public void backAnim(){
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * 进入时的动画效果
	 */
	public void intoAnim(){
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
