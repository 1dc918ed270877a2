/*
 * Collects a repair request (a name, a department chosen from a spinner, a description and photos)
 * and posts it to the server as a multipart form. On creation, a background thread fetches the
 * department list with the stored session cookie and reports the outcome to `handler` as Bundle
 * flags; the handler fills the spinner and preselects the department saved by the last successful
 * submit. Photos arrive three ways: a camera capture into a temp file under FileUtils.FILE_SDCARD,
 * the album screen, and the system content picker, whose paths are kept in `paths` and listed as
 * removable rows. On submit, fields are validated on the UI thread, then a worker thread
 * compresses every selected image and uploads. On success it copies each compressed file into app
 * storage under the server-returned name, saves name and department, and clears the shared
 * selection.
 */
package com.pridelia.mb.repair;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.GridViewUploadImagesAdapter;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.Gallery;
import com.pridelia.mb.utils.ImageFactory;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.PopupWindows;
import com.pridelia.mb.view.imageshow.AlbumShowActivity;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.pridelia.mb.view.imageshow.PhotoShowActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 我要报修
 * 
 */
@SuppressLint("WrongViewCast")
public class MyProblemActivity extends BaseActivity {

	private EditText userName;
	private EditText description;
	private LinearLayout linearLayout;
	private GridView noScrollgridview;
	private Spinner spinner;
	private Button submit;
	private GridViewUploadImagesAdapter adapter;
	Context context;

	private ImageButton open_camera;
	private ImageButton open_tuku;
	ImageView item_grida_image;
	PopupWindows popupWindows;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture apart from a content pick.
	 */
	public static final int RESULT__TAKE_IMAGE = 1;
	public static final int RESULT_SELECT_IMAGE = 2;
	/**
	 * Static, so the temp file name chosen before launching the camera is still set when
	 * onActivityResult rebuilds the File; both the camera button and takePhoto overwrite it.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Set only by takePhoto, always to FileUtils.FILE_SDCARD, and used there as the folder of the
	 * capture file.
	 */
	private static String clientImgUrlPre = "";

	/**
	 * 加载Dialog
	 */
	private Dialog mLoading;
	/**
	 * 进度条
	 */
	private Dialog proDialog;

	/**
	 * Department id sent with the request, as the integer part of the server's numeric orgId; it
	 * stays empty until the department list loads, and submit refuses to proceed while it is
	 * empty.
	 */
	private String orgId = "";
	/**
	 * Paths returned by the system content picker, with no duplicates; they are kept apart from
	 * the camera and album selection and merged with it only when uploading.
	 */
	private List paths = new ArrayList();

	/**
	 * Spinner index; the handler moves it to the entry whose orgId matches the saved repairOrg,
	 * otherwise it stays 0.
	 */
	private int selectPosition = 0;
	/**
	 * Department id saved by the last successful submit; read in onCreate even when no name was
	 * saved, and used only to preselect the spinner.
	 */
	private String repairOrg;

	private String TAG_FLAG = "myproblem";

	/**
	 * 清空图片缓存在不显示本地图片
	 */
	private void clearZero() {
		// Empties both shared selection lists and resets the max counter, so the grid and the next
		// upload start with no photos; each exit path (title back, hardware back, successful
		// submit) calls it before finishing.
		BaseTools.bimp.getDrr().clear();
		BaseTools.bimp.getBmp().clear();
		BaseTools.bimp.setMax(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_problem);
		context = this;
		SysApplication.getInstance().addActivity(this);

		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		// The title bar's back area behaves like the hardware back key in onKeyDown, except that
		// it also plays the back animation.
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						clearZero();
						finish();
						backAnim();
					}
				});
		commonTitleBarView.setLeftText(R.string.repair_main);
		// Shown in onRestart and dismissed by handlerImage when it receives a message with what 2.
		mLoading = LoadingDialog.createLoadingDialog(this, "图片正在加载中...");

		userName = (EditText) findViewById(R.id.problem_username);
		description = (EditText) findViewById(R.id.problem_description);
		linearLayout = (LinearLayout) findViewById(R.id.problem_filepath);
		noScrollgridview = (GridView) findViewById(R.id.share_noScrollgridview);

		spinner = (Spinner) findViewById(R.id.department_spinner);

		submit = (Button) findViewById(R.id.problem_submit);
		submit.setOnClickListener(new SubmitListener());

		adapter = new GridViewUploadImagesAdapter(this);
		// handlerImage is handed to the adapter; its what 2 case re-sets the grid adapter and
		// hides mLoading.
		adapter.update(handlerImage);
		noScrollgridview.setAdapter(adapter);

		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below the photo count open the preview for that index; the cell right
				// after the last photo opens the camera/album chooser; any later position does
				// nothing.
				if (position < BaseTools.bimp.getBmp().size()) {
					Intent intent = new Intent(context,
							PhotoShowActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				} else if (position == BaseTools.bimp.getBmp().size()) {
					popupWindows = new PopupWindows(context,
							item_grida_image,
							new PopupWindows.LeaveMyDialogListener() {
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.item_popupwindows_camera:
										takePhoto();
										popupWindows.dismiss();
										break;
									case R.id.item_popupwindows_Photo:
										pickPhoto();
										popupWindows.dismiss();
										break;
									case R.id.item_popupwindows_cancel:
										popupWindows.dismiss();
										break;
									}
								}
							});
				}
			}
		});

		open_camera = (ImageButton) findViewById(R.id.open_camera);
		// Creates the folder if absent, names a fresh .JPEG temp file and asks the camera to write
		// into it; onActivityResult finds the file again through localTempImageFileName.
		open_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				File f = new File(FileUtils.FILE_SDCARD);
				if (!f.exists()) {
					f.mkdirs();
				}

				localTempImageFileName = ImageUtils.getTempFileName() + ".JPEG";
				Uri ur = Uri.fromFile(new File(FileUtils.FILE_SDCARD, localTempImageFileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, ur);

				try {
					startActivityForResult(intent, RESULT__TAKE_IMAGE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "未找到相机应用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		open_tuku = (ImageButton) findViewById(R.id.open_tuku);
		// Opens the system picker for any image type; the chosen URI is resolved to a path in
		// onActivityResult.
		open_tuku.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, RESULT_SELECT_IMAGE);
			}
		});

		item_grida_image = (ImageView) findViewById(R.id.item_grida_image);
		item_grida_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows = new PopupWindows(context,
						item_grida_image,
						new PopupWindows.LeaveMyDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.item_popupwindows_camera:
									takePhoto();
									popupWindows.dismiss();
									break;
								case R.id.item_popupwindows_Photo:
									pickPhoto();
									popupWindows.dismiss();
									break;
								case R.id.item_popupwindows_cancel:
									popupWindows.dismiss();
									break;
								}
							}
						});
			}
		});

		SharedPreferences sp = getSharedPreferences("repair",
				Context.MODE_PRIVATE);
		String repairName = sp.getString("repairName", null);
		repairOrg = sp.getString("repairOrg", null);
		// The name is prefilled only when both values were saved together by an earlier successful
		// submit.
		if (repairName != null && repairOrg != null) {
			userName.setText(repairName);
		}

		// The department list is loaded off the UI thread. Each path through run sends exactly one
		// message to handler, carrying one of NetError, timeout, otherException, or result
		// true/false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle data = new Bundle();
				// 判断网络是否可用
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					data.putBoolean("NetError", true);
					message.setData(data);
					handler.sendMessage(message);
				} else {
					// 获取cookie
					SharedPreferences sharedPreferences = getSharedPreferences(
							"cookie", Context.MODE_PRIVATE);
					String sessionId = sharedPreferences.getString("JSESSIONID",
							"");

					HttpClient httpClient = new DefaultHttpClient();
					// 设置连接超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 设置连接超时时间
					HttpPost httppost = new HttpPost(
							"https://repair.example/saas/moble/getAllOrg.action");
					// The session cookie comes from the "cookie" preferences; when none is stored
					// the header carries an empty JSESSIONID.
					httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
					HttpResponse response;
					try {
						response = httpClient.execute(httppost);
					} catch (ConnectTimeoutException e) {
						httpClient.getConnectionManager().shutdown();
						data.putBoolean("timeout", true);
						message.setData(data);
						handler.sendMessage(message);
						return;
					} catch (Exception e) {
						httpClient.getConnectionManager().shutdown();
						data.putBoolean("otherException", true);
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
					// Any status other than 200 is reported as result false, which the handler
					// shows as a failed department fetch.
					if (response.getStatusLine().getStatusCode() == 200) {
						String jsonStr;
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),
									"utf-8");
						} catch (Exception e) {
							httpClient.getConnectionManager().shutdown();
							data.putBoolean("otherException", true);
							message.setData(data);
							handler.sendMessage(message);
							Log.e(TAG_FLAG, e.getMessage());
							return;
						}
						Gson gson = new Gson();
						Map map = null;
						boolean result = false;
						// A body that does not parse to a map holding a Boolean result leaves
						// result false, because the exception is caught here.
						try {
							map = gson.fromJson(jsonStr,
									new TypeToken<Map<String, ?>>() {
									}.getType());
							result = (Boolean) map.get("result");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result) {
							// list is written on this worker thread and read by handler only after
							// the message below is delivered.
							list = (List) map.get("object");
							data.putBoolean("result", true);
						} else {
							data.putBoolean("result", false);
						}
					} else {
						data.putBoolean("result", false);
					}
					// The connection manager is shut down on every path before the message is
					// sent, including the early returns above.
					httpClient.getConnectionManager().shutdown();
					message.setData(data);
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	private List list = null;

	/**
	 * 刷新图片
	 */
	@SuppressWarnings("deprecation")
	private Handler handlerImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				noScrollgridview.setAdapter(adapter);
				// 加载完毕关闭LoadingDialog
				mLoading.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		// On returning from the preview, album or camera screens, the loading dialog is shown and
		// the adapter asked to refresh; handlerImage closes the dialog again.
		mLoading.show();
		adapter.update(handlerImage);
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The album screen works on the shared BaseTools selection, which the grid shows after
	 * onRestart refreshes the adapter.
	 */
	public void pickPhoto() {
		Intent intent = new Intent(getApplicationContext(),
				AlbumShowActivity.class);
		startActivity(intent);
	}

	/**
	 * Acts only when external storage is mounted: picks a new temp name, ensures the folder exists
	 * and asks the camera to write there. Nothing happens if storage is missing or the folder
	 * cannot be created.
	 */
	public void takePhoto() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		try {
			if (sdCardExist) {
				localTempImageFileName = "";
				clientImgUrlPre = FileUtils.FILE_SDCARD;
				localTempImageFileName = ImageUtils.getTempFileName() + ".JPEG";
				String clientImgUrl = clientImgUrlPre
						+ localTempImageFileName;
				Log.i("TAG", "clientImgUrl=" + clientImgUrl);
				File filePath = new File(clientImgUrlPre);
				if (filePath.exists() || filePath.mkdirs()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					// The output URI is passed under the literal key "output", which is the value
					// of MediaStore.EXTRA_OUTPUT.
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra("output", u);
					startActivityForResult(intent, RESULT__TAKE_IMAGE);
				}
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "未找到相机应用",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A camera result adds the temp file's path to the shared
		// list only while it holds fewer than Constant.UPLOAD_PHOTO_COUNT entries; a picked file
		// is added to paths only if it is not already there.
		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
			case RESULT__TAKE_IMAGE:
				File f = new File(FileUtils.FILE_SDCARD,
						localTempImageFileName);
				if (BaseTools.bimp.getDrr().size() < Constant.UPLOAD_PHOTO_COUNT) {
					BaseTools.bimp.getDrr().add(f.getAbsolutePath());
				}
				break;
			case RESULT_SELECT_IMAGE:
				if (data != null) {
					path = Gallery.getPath(this, data.getData());
					if (!paths.contains(path)) {
						paths.add(path);
					}
				}
				break;
			}
			// The row list is rebuilt from paths after every OK result, so a camera result also
			// redraws it. Each row holds a visible short name, a remove button and a hidden
			// TextView with the full path.
			if (paths.size() > 0) {
				linearLayout.removeAllViews();
				for (int i = 0; i < paths.size(); i++) {
					path = (String) paths.get(i);
					LinearLayout ll = new LinearLayout(this);
					ll.setPadding(5, 5, 5, 5);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv = new TextView(this);
					tv.setId(R.id.cs);
					TextView ts = new TextView(this);
					ts.setVisibility(View.GONE);
					ts.setText(path);
					ts.setId(R.id.pic);
					Button ib = new Button(this);
					ib.setText("删除");
					ib.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape));
					ib.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The hidden R.id.pic view in the same row holds the full path, so the
							// click removes exactly that entry from paths and that row from the
							// layout.
							LinearLayout ll = (LinearLayout) view.getParent();
							TextView t = (TextView) ll.findViewById(R.id.pic);
							paths.remove(t.getText().toString());
							linearLayout.removeView(ll);
						}
					});
					// Shows only the text after the last slash; names over 35 characters are cut
					// to their first 30. For example, a 40-character file name shows 30 characters
					// plus four dots, while a 40-character path with no slash shows 30 plus three.
					int j = path.lastIndexOf("/");
					if (j != -1) {
						String temp = path.substring(j + 1);
						if (temp.length() > 35) {
							tv.setText(temp.substring(0, 30) + "....");
						} else {
							tv.setText(temp);
						}
					} else {
						if (path.length() > 35) {
							tv.setText(path.substring(0, 30) + "...");
						} else {
							tv.setText(path);
						}
					}
					ll.addView(tv);
					ll.addView(ib);
					ll.addView(ts);
					linearLayout.addView(ll);
				}
			}
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 清空已选图片并关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the shared photo selection so photos picked here are not carried into the
			// next visit.
			clearZero();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The submit progress dialog may still be showing if the activity is destroyed while the
		// upload thread runs.
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	/**
	 * Runs on the UI thread and turns the flags set by either worker into feedback, checked in
	 * this order: NetError, timeout, otherException, then result. It first closes the submit
	 * progress dialog if one was created.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (proDialog != null) {
				proDialog.dismiss();
			}

			Bundle bundle = msg.getData();
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(
						getApplicationContext(),
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle
							.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(getApplicationContext(), "连接失败！",
								Toast.LENGTH_SHORT).show();
					} else if (bundle.getBoolean("result")) {
						// Builds the spinner labels from each entry's name and remembers the index
						// whose orgId equals the saved repairOrg. Gson parses JSON numbers as
						// Double, so an orgId of 12.0 matches a saved "12".
						String[] strs = new String[list.size()];
						for (int i = 0; list != null && i < list.size(); i++) {
							Map map = (Map) list.get(i);
							strs[i] = (String) map.get("name");
							Double o = (Double) map.get("orgId");
							if (o != null) {
								try {
									// A repairOrg that is not an integer string throws here; the
									// exception is caught and the selection stays where it was.
									if (repairOrg != null && o.intValue() == Integer.parseInt(repairOrg)) {
										selectPosition = i;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// 建立数据源
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								MyProblemActivity.this,
								android.R.layout.simple_spinner_item, strs);
						// 下拉菜单显示的样式
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 将适配器添加到spinner中去
						spinner.setAdapter(adapter);
						spinner.setSelection(selectPosition, true);
						// orgId is set from the preselected entry at once, so a submit without
						// touching the spinner still sends a department. For example, orgId 7.0
						// becomes "7". An empty list leaves orgId unchanged.
						Object d = list.isEmpty() ? null : ((Map) list.get(selectPosition)).get("orgId");
						if (d != null && d instanceof Double) {
							Double t = (Double) d;
							orgId = t.intValue() + "";
						}
						spinner.setPrompt("选择部门");
						spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Each new choice replaces orgId with that entry's id; an entry
								// with no Double orgId keeps the previous value.
								selectPosition = position;
								Object d = ((Map) list.get(position)).get("orgId");
								if (d != null && d instanceof Double) {
									Double t = (Double) d;
									orgId = t.intValue() + "";
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
					} else {
						Toast.makeText(getApplicationContext(), "获取部门列表失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};

	class SubmitListener implements OnClickListener {

		public void onClick(View arg0) {
			// Checks run in order and stop at the first failure: empty name, a name that is empty
			// after emoji filtering (field cleared), no department, empty description, then a
			// description that is empty after filtering (field cleared).
			final String name = userName.getText().toString();
			final String content = description.getText().toString();
			if (name == null || name.equals("")) {
				Toast.makeText(getApplicationContext(), "姓名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(EmojiFilter
					.filterEmoji(name))) {// 过滤名字中的表情
				UIHelper.ToastMessage(MyProblemActivity.this,
						getResources().getString(R.string.nosupportemoji));
				userName.setText("");
			} else if (orgId == null || orgId.equals("")) {
				Toast.makeText(getApplicationContext(), "部门必须选择",
						Toast.LENGTH_SHORT).show();
			} else if (content == null || content.equals("")) {
				Toast.makeText(getApplicationContext(), "故障描述不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(EmojiFilter
					.filterEmoji(content))) {// 过滤描述中的表情
				UIHelper.ToastMessage(MyProblemActivity.this,
						getResources().getString(R.string.nosupportemoji));
				description.setText("");
			} else {
				// 判断网络是否可用
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					// When offline, nothing is sent; the NetError message alone produces the
					// connection toast.
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("NetError", true);
					message.setData(data);
					handler.sendMessage(message);
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 获取cookie
							SharedPreferences sharedPreferences = getSharedPreferences(
									"cookie", Context.MODE_PRIVATE);
							String sessionId = sharedPreferences.getString(
									"JSESSIONID", "");

							HttpClient httpClient = new DefaultHttpClient();
							// 设置连接超时
							httpClient.getParams()
									.setParameter(
											CoreConnectionPNames.CONNECTION_TIMEOUT,
											5000); // 设置连接超时时间
							HttpPost httpPost = new HttpPost(
									"https://repair.example/saas/moble/addQuestion.action");
							httpPost.setHeader("Cookie", "JSESSIONID="
									+ sessionId);

							// UTF-8 multipart, so Chinese names and descriptions reach the server
							// intact; the text fields are emoji-filtered again here because only
							// the filtered text is sent.
							MultipartEntity mpEntity = new MultipartEntity(
									HttpMultipartMode.BROWSER_COMPATIBLE, null,
									Charset.forName("utf-8"));
							try {
								mpEntity.addPart(
										"userName",
										new StringBody(EmojiFilter
												.filterEmoji(name), Charset
												.forName("UTF-8")));
								mpEntity.addPart("orgId", new StringBody(orgId,
										Charset.forName("UTF-8")));
								mpEntity.addPart(
										"content",
										new StringBody(EmojiFilter
												.filterEmoji(content), Charset
												.forName("UTF-8")));
							} catch (Exception e) {
								Log.e("saas", e.getMessage());
							}

							// Each selected image (shared camera/album selection first, then
							// picked files) is compressed and attached as its own "pic" part. The
							// map is keyed by the compressed file's name so the server's reply can
							// be matched back to it.
							final Map<String, ImageFactory> imageFactorys = new HashMap<String, ImageFactory>();
							ArrayList<String> selectPhotos = new ArrayList<String>(BaseTools.bimp
									.getDrr());
							selectPhotos.addAll(paths);
							for (int i = 0; i < selectPhotos.size(); i++) {
								ImageFactory imageFactory = new ImageFactory();
								String p = selectPhotos.get(i);
								imageFactory.compressSizeAndQuality(p);
								imageFactorys.put(
										new File(imageFactory.getSrcNew())
												.getName(), imageFactory);
								FileBody file = new FileBody(new File(
										imageFactory.getSrcNew()));
								mpEntity.addPart("pic", file);
							}
							try {
								httpPost.setEntity(mpEntity);
								HttpResponse response = httpClient
										.execute(httpPost);
								String jsonStr = EntityUtils.toString(
										response.getEntity(), "utf-8");
								Gson gson = new Gson();
								Map map = null;
								try {
									map = gson.fromJson(jsonStr,
											new TypeToken<Map<String, ?>>() {
											}.getType());
									boolean result = (Boolean) map.get("result");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// On success the reply's object maps each uploaded file name to a
								// server URL; a separate thread copies each compressed file into
								// app storage and then calls delete on its ImageFactory.
								if ((Boolean) map.get("result")) {
									final Map m = (Map) map.get("object");
									if (m != null) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												Set set = m.entrySet();
												Iterator itr = set.iterator();
												while (itr.hasNext()) {
													Map.Entry me = (Map.Entry) itr.next();
													String p1 = (String) me.getKey();
													ImageFactory imageFactory1 = imageFactorys.get(p1);
													String fileUrl = (String) me.getValue();
													// The copy keeps only the URL's last segment; a URL
													// ending in "/img/abc.jpg" is copied to the files
													// directory as "abc.jpg".
													int i = fileUrl.lastIndexOf("/");
													String fullPath = getFilesDir()
													+ "/"
													+ fileUrl.substring(i + 1);
													copyFile(imageFactory1.getSrcNew(), fullPath);
													imageFactory1.delete();
												}
											}
										}).start();
									}
									// Saving name and orgId here lets the next visit prefill the
									// name and preselect the same department.
									SharedPreferences sp = getSharedPreferences(
											"repair", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("repairName", name);
									editor.putString("repairOrg", orgId);
									editor.commit();
									clearZero();
									finish();
								} else {
									// Toast 只能在主线程显示
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"添加问题失败", Toast.LENGTH_SHORT)
													.show();
										}
									});
								}
							} catch (ConnectTimeoutException e) {
								// Errors while sending or reading the reply go to handler as
								// timeout or otherException; the early return skips the shutdown
								// below, which is why each catch shuts down first.
								httpClient.getConnectionManager().shutdown();
								Message message = new Message();
								Bundle data = new Bundle();
								data.putBoolean("timeout", true);
								message.setData(data);
								handler.sendMessage(message);
								return;
							} catch (Exception e) {
								httpClient.getConnectionManager().shutdown();
								Message message = new Message();
								Bundle data = new Bundle();
								data.putBoolean("otherException", true);
								message.setData(data);
								handler.sendMessage(message);
								return;
							}
							// 关闭连接 释放资源
							httpClient.getConnectionManager().shutdown();
						}
					}).start();
					// The progress dialog is shown after the thread starts; handler dismisses it
					// when an error message arrives, and onDestroy dismisses it when the
					// successful submit finishes the activity.
					proDialog = LoadingDialog
							.createLoadingDialog(MyProblemActivity.this,
									"提交中..请稍候...");
					proDialog.show();
				}
			}
		}
	}

	// 复制文件
	public void copyFile(String src, String target) {
		// Null arguments throw. The copy runs in 1024-byte chunks until read returns 0 or less;
		// any read or write error is only printed, so the caller cannot tell a complete copy from
		// a partial one. Both streams are closed independently in finally.
		if (src == null || target == null) {
			throw new IllegalArgumentException();
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(target);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
