/*
 * Lets the user write a reply to a shared message and sends it to the server. The message id and
 * reply tags arrive as intent extras. Typing keeps a trimmed character count and cuts the text at
 * 500 characters. Tapping the title bar's send view checks the network, repeat clicks, empty input
 * and emoji-only input. It then posts msgId, the emoji-filtered content and replyTags on a worker
 * thread and hands the response string to the handler, which reads the boolean "result" from the
 * JSON and finishes the activity on success.
 */
package com.pridelia.mb.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.Prevent_Repeat_Click;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ShareWriteReply extends BaseActivity {
	/**
	 * Replaced by the "replyTags" intent extra in onCreate, so it is null when that extra is
	 * absent; TextUtils.isEmpty treats null and "" alike, and either blocks sending.
	 */
	private String replyTags = "";
	private EditText contentEditText;
	private Intent intent;
	/**
	 * Stays -1 when the intent has no "msgId" extra, and that -1 is still posted as "-1".
	 */
	private int msgId;
	private int replyTag;
	private TextView tv_activity_sharewritereply_content_count;
	private String photo;
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private CacheManager cacheManager;

	protected static final String TAG = ShareWriteReply.class.getName();
	private String replyUser, replyUrl, userId;
	/**
	 * Built on the main thread during field initialisation, so handleMessage runs on the UI thread
	 * and can show toasts and finish the activity; only what == 1001, sent by the posting thread,
	 * is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				String jsonStr = (String) msg.obj;
				Gson gson = new Gson();
				// Gson turns a JSON true/false into a Boolean inside the untyped map, which is
				// what the cast below relies on.
				Map<String, Object> map = gson.fromJson(jsonStr,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				boolean result = (Boolean) map.get("result");

				if (result == true) {

					CommUtils.showToast("评论成功");
					// Success closes the screen and plays the exit animation; on failure the user
					// stays on the screen with the text kept, so they can resend.
					finish();
					backAnim();

				} else {
					CommUtils.showToast("评论失败");
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharewritereply);
		SysApplication.getInstance().addActivity(this);
		// sInputFormat holds a placeholder for the count, and sFinalInput is the formatted counter
		// text shown under the editor.
		sInputFormat = getResources().getString(R.string.input_text_count_limit);
		sFinalInput = String.format(sInputFormat, Rest_Length);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_activity_sharewritereply_common_title_bar);

		commonTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,View.VISIBLE, View.GONE);
		commonTitleBarView.getLeftTextView().setText(
				R.string.share_write_reply_cancel);
		commonTitleBarView.setCenterText(R.string.share_write_reply_reply);
		commonTitleBarView.getIvLeft().setBackgroundResource(
				R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(
				R.color.common_title_bg));
		commonTitleBarView.setRightText(R.string.share_write_reply_send);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
						backAnim();
					}
				});
		commonTitleBarView.getRightTextView().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Checks run in order: no network shows a toast, a fast repeat click is
						// ignored, and empty content or empty tags show a toast, so at most one
						// post starts per accepted tap.
						if (!NetWorkUtils
								.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(ShareWriteReply.this, "网络不可用，请设置网络", Toast.LENGTH_SHORT).show();
							
						} else if (Prevent_Repeat_Click.isFastClick()) {
							
						} else {
							final String content = contentEditText.getText()
									.toString().trim();
							// 内容或replyTags为空时不能发送
							if (TextUtils.isEmpty(content)
									|| TextUtils.isEmpty(replyTags)) {
								Toast.makeText(ShareWriteReply.this, "评论内容不能为空",
										Toast.LENGTH_LONG).show();
							}else{
								
								// If filtering leaves nothing, the text held only emoji; for
								// example "😀" filters to "", so the field is cleared and nothing
								// is sent.
								if (TextUtils.isEmpty(EmojiFilter.filterEmoji(content))) {
									UIHelper.ToastMessage(ShareWriteReply.this,
											getResources().getString(R.string.nosupportemoji));
									contentEditText.setText("");
								} else {
									// doPost blocks, so it runs off the UI thread, and its
									// response returns through the handler as message 1001.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											MyPost myPost = new MyPost();
											Map<String, String> paramMap = new HashMap<String, String>();
											// The int id becomes a string by concatenation, so the
											// parameter map stays Map<String, String>.
											paramMap.put("msgId", msgId
													+ "");

											// 特殊符号的改造
											paramMap.put("replyContent",
													EmojiFilter.filterEmoji(content));
											paramMap.put("replyTags", replyTags);
											String str = myPost.doPost(
													replyUrl,
													paramMap, getBaseContext());
											Message msg = new Message();
											msg.what = 1001;
											msg.obj = str;
											handler.sendMessage(msg);
										}
									}).start();

								}
							}
						}
					}
				});

		// Set after the listeners are attached, but a click can only arrive after onCreate
		// returns, so the URL is ready by then.
		replyUrl="https://saas.example/saas/moble/addReply.action";
		

		Intent intent = getIntent();

		msgId = intent.getIntExtra("msgId", -1);
		replyTags = intent.getStringExtra("replyTags");

		Log.i(TAG, "评论的MessageId=" + msgId);
		Log.i(TAG, "评论的replyTags=" + replyTags);
		contentEditText = (EditText) findViewById(R.id.share_write_reply_content);
		tv_activity_sharewritereply_content_count = (TextView) findViewById(R.id.tv_activity_sharewritereply_content_count);
		// Both values default to "" when the "entId" preferences lack them.
		SharedPreferences sharedPreferences = getSharedPreferences("entId",
				MODE_PRIVATE);// 获取存放到内存的名称为"entId"的内容
		replyUser = sharedPreferences.getString("userName", "");// 获取回复人
		userId = sharedPreferences.getString("userId", "");// 获取发起的useId

		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 此处已经全是非空格环境

				Rest_Length = contentEditText.getText().toString().trim()
						.length();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over 500 the text is trimmed and cut to its first 500 characters and the cursor
				// is moved to the end; setText fires the watcher again, and that pass sees 500 and
				// takes the else branch, so 503 characters end as 500 with the counter showing
				// 500.
				if (Rest_Length > 500) {

					UIHelper.ToastMessage(context, "最多只能输入500个字");
					sFinalInput = String.format(sInputFormat, 500);
					tv_activity_sharewritereply_content_count
							.setText(sFinalInput);
					contentEditText.setText(contentEditText.getText()
							.toString().trim().substring(0, 500));
					contentEditText.setSelection(contentEditText.getText()
							.toString().trim().length());
				} else {
					sFinalInput = String.format(sInputFormat, Rest_Length);
					tv_activity_sharewritereply_content_count
							.setText(sFinalInput);
				}
			}
		});
		// Shows the counter before any typing, using the starting Rest_Length.
		tv_activity_sharewritereply_content_count.setText(sFinalInput);

	}

	@Override
	public void onBackPressed() {

		// The back key leaves with the same exit animation as the cancel control.
		super.onBackPressed();
		finish();
		backAnim();
	}
}
