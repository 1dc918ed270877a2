/*
 * Feedback screen that collects up to 500 characters of text plus photos and posts them to the
 * server in one request. The photo paths and bitmaps live in the static BaseTools.bimp lists; the
 * grid adapter draws from them, and adapter.update is handed the handler, whose message 2 rebinds
 * the grid. Photos come from the camera, whose output file name is held in a static field until
 * onActivityResult appends its path, or from AlbumShowActivity. Submitting checks the text, strips
 * emoji and runs SendFeedbackTask off the main thread. A successful send or back navigation clears
 * the shared photo state and deletes the temp image directory.
 */
package com.pridelia.mb.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.GridViewUploadImagesAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.send.FeedbackSend;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.PopupWindows;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.pridelia.mb.view.imageshow.PhotoShowActivity;
import com.saas.mainpage.R;

import java.io.File;
import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity{
	Context context;
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private static final int FLAG_CHOOSE_PHONE=6;

	private static final String TAG = FeedbackActivity.class.getName();
	int RESULT_CODE_INSERTDYNAMIC=1;

	GridView noScrollgridview;
	private GridViewUploadImagesAdapter adapter;
	PopupWindows popupWindows;
	
	EditText et_activity_feedback_content;// 内容
	String content;
	TextView tv_activity_feedback_content_count;
	/**
	 * Static, so the camera file name chosen before launching the camera outlives this instance
	 * within the process and can be rebuilt into a path when the result returns.
	 */
	private static String localTempImageFileName = "";
	
	private static String clientImgUrlPre = "";
	
	Bitmap bsave;
	BaseBean baseBean;
	String fileName;

	/**
	 * A message with what 2 re-sets the adapter so the grid redraws from the current photo lists,
	 * then closes the loading dialog opened in onRestart.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2){
				noScrollgridview.setAdapter(adapter);
				closeProgressDialog();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Builds the initial counter text from the length field before the layout exists; initView
		// later puts it on screen.
		sInputFormat=getResources().getString(R.string.input_text_count_limit);
		sFinalInput=String.format(sInputFormat, Rest_Length);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	public void onBackPressed() {
		// BaseTools.bimp is static, so its lists and max are reset here or the next feedback
		// screen would start with these photos already selected.
		super.onBackPressed();
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
		FileUtils.deleteDir();
		finish();
		backAnim();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//返回的时候刷新gridview
		showProgressDialog(context, "图片加载中...");
		// Coming back from the album, preview or camera screen, the photo lists may have changed,
		// so the adapter reloads and reports back through the handler.
		adapter.update(handler);
		super.onRestart();
	}
	
	private void initView(){
		et_activity_feedback_content=(EditText) findViewById(R.id.et_activity_feedback_content);
		tv_activity_feedback_content_count=(TextView) findViewById(R.id.tv_activity_feedback_content_count);
		noScrollgridview=(GridView) findViewById(R.id.noScrollgridview);
		commonTitleBarView=(CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		commonTitleBarView.setRightText(R.string.submit);
		commonTitleBarView.setCenterText(R.string.feedback);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.onBackPressed();
			}
		});

		commonTitleBarView.getRightTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				content = et_activity_feedback_content.getText().toString();
				// Empty text is refused before any length or emoji check.
				if (content == null || content.equals("")) {
					UIHelper.ToastMessage(context, "内容不能为空");
				} else {
					// The limit applies to the untrimmed text, so 495 letters plus 10 trailing
					// spaces (505) is refused here even though the counter shows 495.
					if (content.length() >500) {
						UIHelper.ToastMessage(context, "内容不能大于500个字符");
					} else {
						// Text made only of emoji filters down to an empty string and is refused;
						// otherwise the filtered text, not the raw text, is what gets sent.
						if (TextUtils.isEmpty(EmojiFilter.filterEmoji(content))) {
							UIHelper.ToastMessage(FeedbackActivity.this, getResources().getString(R.string.nosupportemoji));
							return;
						}
						//开始发布反馈
						showProgressDialog(context, R.string.submit_ing);
						FeedbackSend feedbackSend=new FeedbackSend(EmojiFilter.filterEmoji(content));
						// Photo paths go as the image list and no extra file list is sent; the
						// same shared list is read on the worker thread.
						new SendFeedbackTask((ArrayList<String>)BaseTools.bimp.getDrr(),null).execute(feedbackSend);
					}
				}
			}
		});
		et_activity_feedback_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Holds the trimmed length; afterTextChanged reads it to decide whether to cut the
				// text.
				Rest_Length=et_activity_feedback_content.getText().toString().trim().length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Pasting 520 characters gives 520 here: the toast shows, the counter is pinned at
				// 500, the text is cut to its first 500 trimmed characters and the cursor moves to
				// the end. setText fires this watcher again, now taking the else branch.
				if (Rest_Length > 500) {
					UIHelper.ToastMessage(context, "最多只能输入500个字");
					sFinalInput = String.format(sInputFormat, 500);
					tv_activity_feedback_content_count.setText(sFinalInput);
					et_activity_feedback_content.setText(et_activity_feedback_content.getText().toString().trim().substring(0, 500));
					et_activity_feedback_content.setSelection(et_activity_feedback_content.getText().toString().trim().length());
				} else {
					sFinalInput = String.format(sInputFormat, Rest_Length);
					tv_activity_feedback_content_count.setText(sFinalInput);
				}
			}
		});

		tv_activity_feedback_content_count.setText(sFinalInput);

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridViewUploadImagesAdapter(this);
		adapter.update(handler);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				InputMethodManager imm = (InputMethodManager)
						context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_activity_feedback_content.getWindowToken(), 0);
				// The grid has one cell more than there are bitmaps; a click on that last cell
				// (position equal to the bitmap count) opens the add-photo popup, any other cell
				// opens the preview.
				if (position == BaseTools.bimp.getBmp().size()) {
					popupWindows=new PopupWindows(context, noScrollgridview, new PopupWindows.LeaveMyDialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.item_popupwindows_camera:
									//拍照
									//给图片命名 localTempImageFileName
									if (Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
										try {
											// The name is reset first so a failed attempt does not
											// leave an earlier name behind for onActivityResult.
											localTempImageFileName = "";
											clientImgUrlPre = FileUtils.FILE_SDCARD;
											localTempImageFileName = ImageUtils.getTempFileName() + ".JPEG";
											String clientImgUrl = clientImgUrlPre
													+ localTempImageFileName;
											Log.i("TAG", "clientImgUrl=" + clientImgUrl);
											File filePath = new File(clientImgUrlPre);
											// If the folder is missing and cannot be made, break
											// leaves the switch at once, so the camera is not
											// started.
											if (!filePath.exists() && !filePath.mkdirs()) {
												UIHelper.ToastMessage(context, "无法创建图片目录");
												popupWindows.dismiss();
												break;
											}
											Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											File f = new File(filePath,localTempImageFileName);
											Uri u = Uri.fromFile(f);
											imageCaptureIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
											imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
											startActivityForResult(imageCaptureIntent,
													FLAG_CHOOSE_PHONE);
										} catch (ActivityNotFoundException e) {
											UIHelper.ToastMessage(context, "未找到相机应用");
										}
									}
									//close
									popupWindows.dismiss();
									// Also reached when external storage is not mounted, so the
									// popup closes without any camera launch.
									break;
								case R.id.item_popupwindows_Photo:
									//选择图片
									Intent intent = new Intent(context,AlbumShowActivity.class);
									startActivity(intent);
									popupWindows.dismiss();
									break;
								case R.id.item_popupwindows_cancel:
									//取消
									popupWindows.dismiss();
									break;
								case R.id.ll_popupwindows_dismiss:
									//取消
									popupWindows.dismiss();
									break;
								default:
									break;
							}
						}
					});
				}
				else {
					// The clicked position is passed as "ID" so the preview opens on that photo.
					Intent intent = new Intent(context, PhotoShowActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Uploads the feedback text with the given photo and file path lists; doInBackground runs on a
	 * worker thread and onPostExecute back on the main thread.
	 */
	private class SendFeedbackTask extends AsyncTask<FeedbackSend,Void,BaseBean> {
		public SendFeedbackTask (ArrayList<String> photoPathList, ArrayList<String> filePathList){
			this.photoPathList=photoPathList;
			this.filePathList=filePathList;
		}
		AppException e;
		ArrayList<String> photoPathList, filePathList;

		@Override
		protected BaseBean doInBackground(FeedbackSend... params) {
			try {
				// Stores the parsed reply in the activity's baseBean field; on an AppException
				// that field is left unchanged and the exception is kept for onPostExecute.
				baseBean=gson.fromJson(AppContext.getInstance().netServerContentAndImagesFiles(params[0],"https://api.example/saas/moble/addSuggestion.action",photoPathList,filePathList),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null reply shows the stored exception's toast if there is one; a false result
			// shows the server message and keeps the screen for another try.
			if(result==null) {
				if(e!=null) {
					e.makeToast(context);
				}
			}else {
				if(!result.getResult()) {
					Toast.makeText(context,result.getMsg(),Toast.LENGTH_SHORT).show();
				}else {
					UIHelper.ToastMessage(context,R.string.feedback_submsg);
					// Going back also clears the shared photo lists and deletes the temp
					// directory, so sent photos are not offered again.
					onBackPressed();
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled camera adds nothing.
		if (resultCode == -1) {
			switch (requestCode) {
				case FLAG_CHOOSE_PHONE:
					Log.e(TAG, "选择了相册");
					File f = new File(FileUtils.FILE_SDCARD, localTempImageFileName);
					// Adds the camera photo only while fewer than Constant.UPLOAD_PHOTO_COUNT
					// paths are stored; at the limit the new shot is dropped from the list.
					if (BaseTools.bimp.getDrr().size() < Constant.UPLOAD_PHOTO_COUNT ) {
						BaseTools.bimp.getDrr().add(f.getAbsolutePath());
					}

					break;
			}
		}
	}
}
