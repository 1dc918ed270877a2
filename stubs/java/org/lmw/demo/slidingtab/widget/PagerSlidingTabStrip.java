// Stand-in for the sliding tab strip widget org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip
// (outside UI code no registry serves): a row of text tabs, one per page of a ViewPager, titled from
// the adapter's getPageTitle. A tap on a tab opens its page; the selected page's tab is marked in
// colour and its title goes to the given title view; a page change also closes the side menu if one
// is given and showing.
package org.lmw.demo.slidingtab.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class PagerSlidingTabStrip extends LinearLayout {
	private static final int SELECTED_COLOR = 0xFF2F8FDD;
	private static final int NORMAL_COLOR = 0xFF666666;

	private ViewPager pager;
	private TextView titleView;
	private SlidingMenu menu;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Call after the pager has its adapter. titleView and menu may be null. */
	public void setViewPager(ViewPager pager, TextView titleView, SlidingMenu menu) {
		this.pager = pager;
		this.titleView = titleView;
		this.menu = menu;
		removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int p = (int) (10 * getResources().getDisplayMetrics().density);
			tab.setPadding(0, p, 0, p);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
				if (PagerSlidingTabStrip.this.menu != null && PagerSlidingTabStrip.this.menu.isMenuShowing()) {
					PagerSlidingTabStrip.this.menu.showContent();
				}
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i); // a tab a badge is laid over sits first in the badge's frame
			TextView tab = (TextView) (child instanceof TextView ? child : ((ViewGroup) child).getChildAt(0));
			tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
			tab.setSelected(i == position);
		}
		if (titleView != null && position < getChildCount()) {
			titleView.setText(pager.getAdapter().getPageTitle(position));
		}
	}
}
