/*
 * A ViewPager that returns false instead of failing when its touch interception throws
 * IllegalArgumentException.
 */
package com.pridelia.mb.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager: 缩放时 onInterceptTouchEvent 可能抛出 IllegalArgumentException, 在此吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not take this event, so it goes on to the child
			// view.
			return false;
		}
	}
}
