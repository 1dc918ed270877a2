/*
 * Dialog offering album, camera and cancel for changing a head photo. It handles its own clicks
 * and hands album and camera to subclass methods, so a caller creates it as an anonymous subclass.
 */
package com.pridelia.mb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.saas.mainpage.R;

/**
 * 修改头像: 从相册选择 / 拍照 / 取消; 前两项由调用者实现 doGoToImg() 和 doGoToPhone()
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context) {
		super(context);
		// The content is set before the buttons are looked up; findViewById returns nothing until
		// then.
		setContentView(R.layout.modify_avatar_dialog);
		findViewById(R.id.btn_avatar_album).setOnClickListener(this);
		findViewById(R.id.btn_avatar_camera).setOnClickListener(this);
		findViewById(R.id.btn_avatar_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Album and camera do not dismiss the dialog; the subclass decides whether to close it.
		case R.id.btn_avatar_album:
			doGoToImg();
			break;
		case R.id.btn_avatar_camera:
			doGoToPhone();
			break;
		// The cancel button, and any other view routed here, just closes the dialog.
		default:
			dismiss();
			break;
		}
	}

	/** 选择系统图片 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}
