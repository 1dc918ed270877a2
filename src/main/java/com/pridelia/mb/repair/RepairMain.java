/*
 * Repair menu screen whose two image buttons open the question list and the worker list. Its title
 * bar's left area finishes the activity with the back animation.
 */
package com.pridelia.mb.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

public class RepairMain extends BaseActivity {
	private ImageButton questionList;
	private ImageButton workerList;

	private View.OnClickListener reBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回上一个Activity
			finish();
		}
	};

	/**
	 * Each button listener only starts its screen; this activity stays underneath it.
	 */
	private View.OnClickListener questionlist = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RepairMain.this,
					QuestionListActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener workerlist = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RepairMain.this,
					WorkerListActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_main);
		SysApplication.getInstance().addActivity(this);

		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(0, 0, View.GONE, View.GONE, View.GONE);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// 返回动画
						backAnim();
					}
				});

		commonTitleBarView.setLeftText(R.string.repair_main);

		// initView must run before initEvent, which attaches the listeners to the buttons that
		// initView looks up.
		initView();
		initEvent();

	}

	public void initView() {
		questionList = (ImageButton) findViewById(R.id.questionList);
		workerList = (ImageButton) findViewById(R.id.workerList);
	}

	private void initEvent() {
		questionList.setOnClickListener(questionlist);
		workerList.setOnClickListener(workerlist);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the title bar's left area: the activity finishes with the back
		// animation and the key is consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			backAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
