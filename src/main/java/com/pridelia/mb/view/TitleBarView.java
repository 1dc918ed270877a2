/*
 * The main screen's title bar: a preset CommonTitleBarView showing a menu icon and left text on
 * the left and a plus icon on the right, with centre and right text hidden.
 */
package com.pridelia.mb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.saas.mainpage.R;

/**
 * 主界面的标题栏：左边菜单图标和当前标签名（打开侧边栏），右边“+”（弹出新建菜单）
 */
public class TitleBarView extends CommonTitleBarView {

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Shows the left icon, left text and right icon; hides the centre title and right text.
		setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		// The menu icon is set as the background, while the right icon uses the image source.
		getIvLeft().setBackgroundResource(R.drawable.iconfont_caidan);
		getIvLeft().setContentDescription("菜单");
		// The left text starts empty, for callers to fill.
		getLeftTextView().setText("");
		getIvRight().setImageResource(R.drawable.iconfont_jiahao32);
		getIvRight().setContentDescription("新建");
	}
}
