package com.pridelia.mb.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部标签指示：图标随滑动渐变颜色
 */
public class ChangeColorIconWithTextView extends View {
	private float mAlpha = 0f;

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconAlpha(float alpha) {
		this.mAlpha = alpha;
		invalidate();
	}
}
