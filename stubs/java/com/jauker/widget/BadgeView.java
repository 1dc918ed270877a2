// Stand-in for the BadgeView library's com.jauker.widget.BadgeView (outside UI code no registry
// serves): a small rounded label laid over the top right corner of a target view. It hides itself
// while its text is empty or the count 0.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int p = dip(4);
		setPadding(p, 0, p, 0);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setBackground(9, Color.RED);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		setVisibility(text == null || text.length() == 0 || "0".equals(text.toString()) ? View.GONE : View.VISIBLE);
	}

	public void setBackground(int dipRadius, int badgeColor) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(dip(dipRadius));
		d.setColor(badgeColor);
		setBackgroundDrawable(d);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	/** The count shown, or null when the text is no number. */
	public Integer getBadgeCount() {
		try {
			return Integer.valueOf(getText().toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(dip(leftDip), dip(topDip), dip(rightDip), dip(bottomDip));
		setLayoutParams(lp);
	}

	/**
	 * Lays the badge over target: target is wrapped, at its place and with its layout params, in a
	 * FrameLayout that also holds the badge. A target already wrapped keeps its frame, whose former
	 * badge this one replaces. A null target leaves the badge unplaced.
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		FrameLayout frame;
		if (parent instanceof BadgeFrame) {
			frame = (BadgeFrame) parent;
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i) instanceof BadgeView) {
					frame.removeViewAt(i);
				}
			}
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeView(target);
			frame = new BadgeFrame(getContext());
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			group.addView(frame, index, lp);
		} else {
			return;
		}
		frame.addView(this);
	}

	private int dip(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/** The frame setTargetView wraps a target in. */
	private static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
