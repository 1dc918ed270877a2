/*
 * Builds a themed dialog from one layout. A Builder records the title, the message or a custom
 * view, two optional buttons and cancelability; each setter returns the builder so calls chain,
 * and nothing is built until create() inflates the layout and wires these values in one pass.
 */
package com.pridelia.mb.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.saas.mainpage.R;

/**
 * 自定义对话框：标题、提示内容（或自定义View）、确定/取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Every setting starts null except cancelable, which defaults to true.
		 */
		private boolean cancelable = true;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 用自定义View代替提示内容
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按钮只调用各自的监听，是否关闭对话框由监听决定
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
			// Inflated without a parent, so the root's XML layout params are not applied; the
			// dialog receives the view through setContentView below.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);
			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_custom_dialog_message);
			// A custom view wins over the message, and with neither the message line is hidden;
			// for example, setMessage("a") together with setContentView(v) shows v and never sets
			// the message text.
			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.ll_custom_dialog_content);
				// Clears whatever the content container holds, then adds the custom view filling
				// its width and wrapping its height.
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				tvMessage.setText(message);
			} else {
				tvMessage.setVisibility(View.GONE);
			}
			setButton((Button) layout.findViewById(R.id.btn_custom_dialog_positive), dialog,
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.btn_custom_dialog_negative), dialog,
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			// With the default true, the back key cancels the dialog.
			dialog.setCancelable(cancelable);
			return dialog;
		}

		private void setButton(Button button, final Dialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is hidden, so a dialog built with only
			// setPositiveButton shows a single button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A button set with a null listener still shows its text but does nothing when
					// clicked.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
