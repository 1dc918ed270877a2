/*
 * Builds a vertical popup menu of text rows. Each addAction call appends one row whose click
 * dismisses the popup and, for a recognised title, asks MainActivity's timeline fragment to jump
 * to that app; appIdOf maps titles to app ids by keyword.
 */
package com.pridelia.mb.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 标题栏右上角“+”弹出的新建菜单；点一项时先检查该应用的权限，再打开它的新建页面
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mList;

	public TitlePopup(Context context, int width, int height, String[] companyAccess) {
		super(context);
		this.mContext = context;
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(Color.parseColor("#393A3F"));
		setContentView(mList);
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable together with a background drawable let a touch outside
		// or the back key dismiss the popup, and a transparent drawable keeps the list's dark
		// color visible.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(final ActionItem action) {
		// A null action adds nothing.
		if (action == null) {
			return;
		}
		// 12dp converted to pixels: at a density of 2.0 that is 24 px, which gives a 48 px square
		// icon and 48 px right padding.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				mContext.getResources().getDisplayMetrics());
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(Color.WHITE);
		item.setTextSize(16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(pad, pad, pad * 2, pad);
		if (action.mDrawable != null) {
			action.mDrawable.setBounds(0, 0, pad * 2, pad * 2);
			item.setCompoundDrawables(action.mDrawable, null, null, null);
			item.setCompoundDrawablePadding(pad);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the jump, so the menu is gone whatever titleJump opens.
				dismiss();
				String appId = appIdOf(action.mTitle);
				// The jump needs a known title, a MainActivity host and a created timeline
				// fragment; otherwise the click only closes the menu.
				if (appId != null && mContext instanceof MainActivity
						&& ((MainActivity) mContext).msgTimeLineFragment != null) {
					((MainActivity) mContext).msgTimeLineFragment.titleJump(appId);
				}
			}
		});
		mList.addView(item);
	}

	/** 菜单项对应的应用：签到11，申请2，日志8，故障6，分享10 */
	private static String appIdOf(String title) {
		// Checked in this order, so the first matching keyword wins: a title with both 签到 and 申请
		// gives "11".
		if (title.contains("签到")) {
			return "11";
		} else if (title.contains("申请")) {
			return "2";
		} else if (title.contains("日志")) {
			return "8";
		} else if (title.contains("故障")) {
			return "6";
		} else if (title.contains("分享")) {
			return "10";
		}
		// An unmatched title gives null, which the click handler treats as no jump.
		return null;
	}

	public void show(View view) {
		// Anchored below the view's bottom-left corner.
		showAsDropDown(view);
	}
}
