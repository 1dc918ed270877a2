/*
 * Bottom popup menu (camera, album, cancel) that shows itself as soon as it is constructed. Every
 * tap, including taps on the backdrop area, goes to the caller's listener. The popup never closes
 * itself, so the listener must call dismiss().
 */
package com.pridelia.mb.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.saas.mainpage.R;

/**
 * 底部弹出的 拍照 / 从相册中选择 / 取消 菜单, 创建即显示; 点击交给 LeaveMyDialogListener
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {
	private LeaveMyDialogListener listener;

	/**
	 * listener must not be null, because onClick calls it without a check.
	 */
	public PopupWindows(Context mContext, View parent, LeaveMyDialogListener listener) {
		this.listener = listener;
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);
		// The full-screen backdrop area also forwards to the listener, which tells the four views
		// apart by their id.
		view.findViewById(R.id.ll_popupwindows_dismiss).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		setContentView(view);
		// Matching the parent in both directions makes the popup cover the whole window, with the
		// menu drawn at the bottom of the layout.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable, here fully transparent, is set together with focusable and
		// outside-touchable so the popup can react to outside touches and the back key.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		// Showing inside the constructor means the parent view must already be attached to a
		// window when this is created.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}
}
