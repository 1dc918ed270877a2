/*
 * Builds a reusable title bar from a layout with five parts: left icon, left text, centre title,
 * right text and right icon. The left and right icon-plus-text pairs sit in clickable areas. The
 * constructor inflates the layout and caches each child. Callers then choose which parts show, set
 * the texts, and reach the views through getters to attach click listeners. TitleBarView extends
 * this with a fixed set-up.
 */
package com.pridelia.mb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.saas.mainpage.R;

/**
 * 通用标题栏：左边图标+文字（可点区域），中间标题，右边文字+图标（可点区域）
 */
public class CommonTitleBarView extends RelativeLayout {
	private ImageView ivLeft;
	private ImageView ivRight;
	private TextView leftTextView;
	private TextView centerTextView;
	private TextView rightTextView;
	private View leftClickableArea;
	private View rightClickableArea;

	/**
	 * Only the attribute-set constructor exists, so the view is meant to be created from XML.
	 */
	public CommonTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated layout becomes a child of this bar and the
		// findViewById calls below can find its views.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar_view, this, true);
		ivLeft = (ImageView) findViewById(R.id.iv_common_title_left);
		ivRight = (ImageView) findViewById(R.id.iv_common_title_right);
		leftTextView = (TextView) findViewById(R.id.tv_common_title_left);
		centerTextView = (TextView) findViewById(R.id.tv_common_title_center);
		rightTextView = (TextView) findViewById(R.id.tv_common_title_right);
		leftClickableArea = findViewById(R.id.ll_common_title_left);
		rightClickableArea = findViewById(R.id.ll_common_title_right);
		// A background set in the XML is kept; only a bar without one gets the default title
		// colour.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.common_title_bg));
		}
	}

	/**
	 * 各部分的可见性（View.VISIBLE/View.GONE）
	 */
	public void setCommonTitle(int ivLeftVisibility, int leftTextVisibility,
			int centerVisibility, int rightTextVisibility, int ivRightVisibility) {
		// The arguments run left to right across the bar; the clickable areas keep their own
		// visibility, so a hidden icon and text can still leave a tappable area.
		ivLeft.setVisibility(ivLeftVisibility);
		leftTextView.setVisibility(leftTextVisibility);
		centerTextView.setVisibility(centerVisibility);
		rightTextView.setVisibility(rightTextVisibility);
		ivRight.setVisibility(ivRightVisibility);
	}

	public void setLeftText(int resId) {
		leftTextView.setText(resId);
	}

	public void setLeftText(String text) {
		leftTextView.setText(text);
	}

	public void setCenterText(int resId) {
		centerTextView.setText(resId);
	}

	public void setCenterText(String text) {
		centerTextView.setText(text);
	}

	public void setRightText(int resId) {
		rightTextView.setText(resId);
	}

	public void setRightText(String text) {
		rightTextView.setText(text);
	}

	/**
	 * Takes a colour value, not a colour resource id.
	 */
	public void setTitleBarBackgroud(int color) {
		setBackgroundColor(color);
	}

	public ImageView getIvLeft() {
		return ivLeft;
	}

	public ImageView getIvRight() {
		return ivRight;
	}

	public TextView getLeftTextView() {
		return leftTextView;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	/**
	 * Attach the left-side click listener here; this area contains both the left icon and the left
	 * text.
	 */
	public View getLeftClickableArea() {
		return leftClickableArea;
	}

	public View getRightClickableArea() {
		return rightClickableArea;
	}
}
