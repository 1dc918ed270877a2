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

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) v.findViewById(R.id.tv_loading_dialog_text)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
