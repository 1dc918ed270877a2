/*
 * Composes and sends a share. The text is trimmed and held to 500 characters, and images are kept
 * in the shared BaseTools.bimp store, filled from the camera or album screens. Attachments are
 * picked through the system file picker, and recipients are chosen in TreeActivity from an
 * organisation tree fetched on a background thread. send checks the input and starts
 * SendShareTask, which posts fields, photos and files through AppContext off the main thread.
 * Leaving, whether by back or after a successful send, empties the shared image store so the next
 * share starts without images.
 */
package com.pridelia.mb.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridelia.mb.adapter.GridViewUploadImagesAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.PopupWindows;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.pridelia.mb.view.imageshow.PhotoShowActivity;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 写分享: 文字、图片、附件和分享给的人, 发到 addShare.action; 从分享列表("from"=true)进入时
 * 以 ShareActivity.WRITESHARE 和 "sendShare"=true 返回
 */
public class WriteShareActivity extends BaseActivity {
	/**
	 * Request code for TreeActivity; its reply carries ids and names.
	 */
	private static final int SELECTPERSION = 2;
	/**
	 * Used as a handler message what, not a request code: the fetched org tree arrives under it.
	 */
	private static final int ORGTREE = 10015;
	private static final int FLAG_CHOOSE_PHONE = 3;
	private static final int FLAG_CHOOSE_FILE = 4;
	private static final String ADDSHAREURL = "https://saas.example/saas/moble/addShare.action";
	/**
	 * True only when the caller passed the from extra; only then does a successful send set a
	 * result.
	 */
	private boolean from;
	private EditText et_activity_writeshare_content;
	private TextView tv_activity_writeshare_content_count, tv_activity_writeshare_receivers, tv_activity_writeshare_files;
	private GridView noScrollgridview;
	private GridViewUploadImagesAdapter adapter;
	private PopupWindows popupWindows;
	/**
	 * Recipient user ids: sent to TreeActivity with each pick, replaced by its reply, and joined
	 * with commas on send.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Attachment paths in pick order; the list is only appended to, duplicates included.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	/**
	 * The camera reports no path, so the chosen output name is kept here from takePhoto until its
	 * result arrives.
	 */
	private String localTempImageFileName = "";

	/**
	 * Created on the main thread, so its messages are handled there; what 2 reattaches the grid
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				noScrollgridview.setAdapter(adapter);
			} else if (msg.what == ORGTREE) {
				closeProgressDialog();
				// obj is null when the POST failed or the reply could not be parsed.
				if (msg.obj == null) {
					UIHelper.ToastMessage(context, "获取人员失败");
					return;
				}
				Bundle bundle = new Bundle();
				// The parsed HttpNode goes through TreeControl before TreeActivity receives it as
				// a serializable extra.
				bundle.putSerializable("node", new TreeControl().getTree((HttpNode) msg.obj, null));
				Intent intent = new Intent(context, TreeActivity.class);
				intent.putExtra("bundle", bundle);
				intent.putExtra("ids", ids);
				startActivityForResult(intent, SELECTPERSION);
				intoAnim();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writeshare);
		SysApplication.getInstance().addActivity(this);
		context = this;
		from = getIntent().getBooleanExtra("from", false);
		sInputFormat = getResources().getString(R.string.input_text_count_limit);
		// The counter text is the string resource formatted with Rest_Length.
		sFinalInput = String.format(sInputFormat, Rest_Length);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_activity_writeshare_common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		commonTitleBarView.setCenterText(R.string.share_createshare);
		commonTitleBarView.setRightText(R.string.share_write_send);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		commonTitleBarView.getRightTextView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		et_activity_writeshare_content = (EditText) findViewById(R.id.et_activity_writeshare_content);
		tv_activity_writeshare_content_count = (TextView) findViewById(R.id.tv_activity_writeshare_content_count);
		tv_activity_writeshare_receivers = (TextView) findViewById(R.id.tv_activity_writeshare_receivers);
		tv_activity_writeshare_files = (TextView) findViewById(R.id.tv_activity_writeshare_files);
		noScrollgridview = (GridView) findViewById(R.id.gv_activity_writeshare_pics);
		tv_activity_writeshare_content_count.setText(sFinalInput);
		et_activity_writeshare_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rest_Length is the trimmed length, so spaces at either end do not count.
				Rest_Length = et_activity_writeshare_content.getText().toString().trim().length();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Example: pasting until the trimmed text has 520 characters shows a toast, keeps
				// the first 500 characters of the trimmed text and puts the cursor at the end.
				// setText runs this watcher again, and the 500 branch then updates the counter.
				if (Rest_Length > 500) {
					UIHelper.ToastMessage(context, "最多只能输入500个字");
					et_activity_writeshare_content.setText(et_activity_writeshare_content.getText().toString().trim().substring(0, 500));
					et_activity_writeshare_content.setSelection(500);
				} else {
					sFinalInput = String.format(sInputFormat, Rest_Length);
					tv_activity_writeshare_content_count.setText(sFinalInput);
				}
			}
		});
		tv_activity_writeshare_receivers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectPersion();
			}
		});
		findViewById(R.id.tv_activity_writeshare_addfile).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				// OPENABLE limits the picker to content that can be opened as a stream, which
				// filePath needs.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(intent, FLAG_CHOOSE_FILE);
				} catch (ActivityNotFoundException e) {
					UIHelper.ToastMessage(context, "没有可选择文件的程序");
				}
			}
		});
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridViewUploadImagesAdapter(this);
		adapter.update(handler);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just after the last image is the add button. With 3 images at 0 to 2, a
				// tap at 3 opens the camera/album popup; a tap on any other cell opens that image
				// by index.
				if (position == BaseTools.bimp.getBmp().size()) {
					popupWindows = new PopupWindows(context, noScrollgridview, new PopupWindows.LeaveMyDialogListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.item_popupwindows_camera:
								takePhoto();
								break;
							case R.id.item_popupwindows_Photo:
								startActivity(new Intent(context, AlbumShowActivity.class));
								break;
							default:
								break;
							}
							// Runs after any button, including ids not handled above.
							popupWindows.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(context, PhotoShowActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从相册或大图返回时刷新图片
		adapter.update(handler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// BaseTools.bimp is static and outlives this screen; without clearing it, the next share
		// would start with these images.
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
		FileUtils.deleteDir();
		backAnim();
	}

	private void takePhoto() {
		// Without mounted external storage, or if the folder cannot be made, the tap does nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File dir = new File(FileUtils.FILE_SDCARD);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		localTempImageFileName = ImageUtils.getTempFileName() + ".JPEG";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file; the returned Intent is
		// not used.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, localTempImageFileName)));
		try {
			startActivityForResult(intent, FLAG_CHOOSE_PHONE);
		} catch (ActivityNotFoundException e) {
			UIHelper.ToastMessage(context, "没有可拍照的程序");
		}
	}

	/** 取组织人员树, 交给 TreeActivity 选择分享的人 */
	private void selectPersion() {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(context, "正在加载...");
		new Thread(new Runnable() {
			public void run() {
				// An empty form; passing context adds the session cookie.
				String jsonStr = new MyPost().doPost("https://saas.example/saas/moble/showOrgUser.action",
						new HashMap<String, String>(), context);
				HttpNode node = null;
				try {
					// Gson returns null for a null body, and a malformed body throws here and is
					// caught; both give a null node and the failure toast.
					node = new Gson().fromJson(jsonStr, HttpNode.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(ORGTREE, node));
			}
		}).start();
	}

	private void send() {
		// Checks run in order: empty text, text that is only emoji, no recipients, no network. The
		// first failure shows its message and nothing is sent.
		String content = et_activity_writeshare_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UIHelper.ToastMessage(context, "内容不能为空");
		} else if (TextUtils.isEmpty(EmojiFilter.filterEmoji(content))) {
			UIHelper.ToastMessage(context, getResources().getString(R.string.nosupportemoji));
		} else if (ids.isEmpty()) {
			UIHelper.ToastMessage(context, "请选择分享的人");
		} else if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用，请设置网络", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> sendBean = new HashMap<String, String>();
			// The emoji-filtered text is what gets sent; recipients go as one string, e.g. ids 3
			// and 7 become 3,7.
			sendBean.put("shareContent", EmojiFilter.filterEmoji(content));
			sendBean.put("copyUserIds", TextUtils.join(",", ids));
			showProgressDialog(context, "正在发布...");
			// The image list is copied so later changes to the shared store do not reach the
			// upload; filePaths is passed as the same list.
			new SendShareTask(new ArrayList<String>(BaseTools.bimp.getDrr()), filePaths).execute(sendBean);
		}
	}

	private class SendShareTask extends AsyncTask<Map<String, String>, Void, BaseBean> {
		/**
		 * Kept from doInBackground so that onPostExecute, on the main thread, can show its toast.
		 */
		AppException e;
		ArrayList<String> photoPathList, filePathList;

		SendShareTask(ArrayList<String> photoPathList, ArrayList<String> filePathList) {
			this.photoPathList = photoPathList;
			this.filePathList = filePathList;
		}

		@Override
		protected BaseBean doInBackground(Map<String, String>... params) {
			try {
				return gson.fromJson(AppContext.getInstance().netServerContentAndImagesFiles(params[0], ADDSHAREURL,
						photoPathList, filePathList), BaseBean.class);
			} catch (AppException e) {
				this.e = e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			closeProgressDialog();
			// A null result means failure: an AppException shows its own toast, and any other
			// failure shows the generic one.
			if (result == null) {
				if (e != null) {
					e.makeToast(context);
				} else {
					UIHelper.ToastMessage(context, "发布失败");
				}
			} else if (!result.getResult()) {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				UIHelper.ToastMessage(context, "分享成功");
				if (from) {
					// Set before onBackPressed finishes the activity, so the caller receives it.
					setResult(ShareActivity.WRITESHARE, new Intent().putExtra("sendShare", true));
				}
				onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: TreeActivity's reply counts only when its result extra is
		// true, and names are joined with a full-width comma.
		if (requestCode == SELECTPERSION && data != null && data.getBooleanExtra("result", false)) {
			ids = data.getStringArrayListExtra("ids");
			tv_activity_writeshare_receivers.setText(getString(R.string.share_write_receivers)
					+ TextUtils.join("，", data.getStringArrayListExtra("names")));
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// Kept to UPLOAD_PHOTO_COUNT images: with 9 already held, a new photo is dropped
			// silently.
			if (BaseTools.bimp.getDrr().size() < Constant.UPLOAD_PHOTO_COUNT) {
				BaseTools.bimp.getDrr().add(new File(FileUtils.FILE_SDCARD, localTempImageFileName).getAbsolutePath());
			}
		} else if (requestCode == FLAG_CHOOSE_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = filePath(data.getData());
			if (path != null) {
				filePaths.add(path);
				String names = "";
				// All names are rebuilt after each pick, one per line; trim drops the last
				// newline.
				for (String p : filePaths) {
					names += new File(p).getName() + "\n";
				}
				tv_activity_writeshare_files.setText(names.trim());
			}
		}
	}

	/** 所选附件的本地路径: file 直接用, content 先复制到缓存目录 */
	private String filePath(Uri uri) {
		// file URIs are used as they are; any other scheme is copied into the cache directory.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// getName keeps only the part after the last slash, so the copy stays in the cache
		// directory; a pick with the same name overwrites the earlier copy.
		File dst = new File(getCacheDir(), new File(uri.getLastPathSegment()).getName());
		try {
			MyFileUtils.copy(getContentResolver().openInputStream(uri), dst);
		} catch (Exception e) {
			// Any failure, including a stream that cannot be opened, adds no attachment.
			UIHelper.ToastMessage(context, "附件读取失败");
			return null;
		}
		return dst.getAbsolutePath();
	}

	public static class MyFileUtils {

		/**
		 * 把src复制为dst
		 */
		public static void copy(File src, File dst) throws IOException {
			copy(new FileInputStream(src), dst);
		}

		/**
		 * Copies in 4096-byte blocks until read returns no bytes, overwriting dst. The input is
		 * closed even when the output file cannot be opened or a write fails.
		 */
		static void copy(InputStream in, File dst) throws IOException {
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
}
