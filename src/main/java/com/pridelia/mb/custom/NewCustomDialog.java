/*
 * Dialog type identical to CustomDialog; its private constructor means no instance is made outside
 * this class.
 */
package com.pridelia.mb.custom;

import android.content.Context;

/**
 * 与CustomDialog相同的对话框；NewCustomDialog.Builder即继承来的CustomDialog.Builder
 */
public class NewCustomDialog extends CustomDialog {

	private NewCustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
