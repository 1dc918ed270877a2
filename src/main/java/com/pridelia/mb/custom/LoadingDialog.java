/*
 * Builds and tracks a loading dialog: the static factory makes a themed dialog with the given
 * text, and an instance keeps at most one such dialog showing through show and close.
 */
package com.pridelia.mb.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.saas.mainpage.R;

/**
 * 加载中对话框：进度圈和提示文字
 */
public class LoadingDialog {

	/**
	 * The dialog this instance last showed, or null after close.
	 */
	private Dialog dialog;

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) v.findViewById(R.id.tv_loading_dialog_text)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 关掉之前的加载框，显示提示msg的新加载框
	 */
	public void show(Context context, String msg) {
		close();
		dialog = createLoadingDialog(context, msg);
		dialog.show();
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a second close does nothing.
		dialog = null;
	}
}
