/*
 * A plain View used as a bottom tab indicator, whose only extra method asks for a redraw.
 */
package com.pridelia.mb.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部标签指示：MainActivity 只用到它的类型和 setIconAlpha，本身不画图标
 */
public class ChangeColorIconWithTextView extends View {
	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconAlpha(float alpha) {
		// invalidate() queues a redraw for the next frame.
		invalidate();
	}
}
