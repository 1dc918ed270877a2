// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (outside UI
// code no registry serves): a left side menu. attachToActivity wraps the activity's content; the
// menu, hidden at first, is laid over the left four fifths of it by showMenu() and hidden by
// showContent() or a tap on the uncovered strip. No swipe gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	/** attachToActivity mode: the menu sits beside the activity's content view. */
	public static final int SLIDING_CONTENT = 1;

	private final LinearLayout menuRow;
	private final FrameLayout menuHolder;

	public SlidingMenu(Context context) {
		super(context);
		menuRow = new LinearLayout(context);
		menuRow.setOrientation(LinearLayout.HORIZONTAL);
		menuRow.setVisibility(View.GONE);
		menuHolder = new FrameLayout(context);
		menuHolder.setBackgroundColor(Color.WHITE);
		menuHolder.setClickable(true);
		menuRow.addView(menuHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
		View rest = new View(context);
		rest.setBackgroundColor(0x66000000);
		rest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		menuRow.addView(rest, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		addView(menuRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Call after the activity's setContentView: its content views move into this menu's frame. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int i = 0;
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			content.removeViewAt(0);
			addView(child, i++, new LayoutParams(lp.width, lp.height));
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, true);
	}

	public boolean isMenuShowing() {
		return menuRow.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		menuRow.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		menuRow.setVisibility(View.GONE);
	}
}
