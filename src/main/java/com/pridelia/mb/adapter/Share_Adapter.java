/*
 * Drives a list of share entries. Each row shows the author, a reformatted creation time, the
 * text, praise and reply counts, an avatar, a picture grid and an attachment count, and each row
 * wires its own click handlers. The archive, cancel-archive and delete options in the "more"
 * dialog ask for confirmation, then POST on a worker thread and pass the JSON reply to `handler`;
 * on success the handler removes that row from the shared `dataSource`. The forward option fetches
 * an organisation user tree with the stored session cookie into `httpNode`, and
 * `selectPersionHandler` then opens the tree picker for a result. `pageFlag` is passed to child
 * screens and mapped to the request's page parameter.
 */
package com.pridelia.mb.adapter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.ShareInfo;
import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.share.ReplyDetailInfoActivity;
import com.pridelia.mb.share.TreeActivity;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.view.NoScrollGridView;
import com.pridelia.mb.view.SelectShareOperateDialog;
import com.pridelia.mb.view.imageshow.ImageShowActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Rows are addressed purely by their index in `dataSource`. Every listener built in getView
 * captures that index, so the list must not be reordered while dialogs or requests for a row are
 * pending.
 */
public class Share_Adapter extends BaseAdapter {

	protected static final String TAG = Share_Adapter.class.getName();

	/**
	 * Shared scratch field: getView resets it and fills it on each call. The click listeners never
	 * read it, so they are unaffected when it is overwritten by a later row.
	 */
	ViewHolder holder;
	private LayoutInflater inflater;
	private Context context;
	private Application application;
	List<String> isLoading;
	private List<ShareInfo> dataSource;
	private int pageFlag;
	private Activity shareActivity;

	/**
	 * Written by the worker thread in selectSharePersion and read by selectPersionHandler. It
	 * stays null until the first successful parse, and the handler treats null as a failure.
	 */
	HttpNode httpNode = null;


	private Dialog mDialog;
	private SelectShareOperateDialog operateDialog = null;
	/**
	 * These codes are used as `msg.what` to tell `handler` which operation a JSON reply belongs
	 * to.
	 */
	public static final int GUIDANGRECEIVE = 10012;
	public static final int DELETERECEIVE = 10013;
	public static final int CANCELGUIDANG = 10014;
	private Map<String, Integer> operate = new HashMap<String, Integer>();

	/**
	 * Parses server timestamps that use a literal 'T' between date and time and carry seconds.
	 * dateFormat2 re-renders them to minute precision with a space separator.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	/**
	 * The list reference is stored as given, not copied, so rows removed by `handler` also
	 * disappear from the caller's list.
	 */
	public Share_Adapter(List<ShareInfo> data, Context context,
			Application application, int pageFlag, Activity activity) {
		this.dataSource = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.application = application;
		this.pageFlag = pageFlag;
		this.shareActivity = activity;
		this.isLoading = new ArrayList<String>();
	}

	// 消息处理结果的Handler
	private Handler handler = new Handler() {
		// A Handler built with the no-argument constructor binds to the Looper of the thread that
		// creates the adapter. That thread must therefore have a Looper, normally the UI thread,
		// because the toasts and notifyDataSetChanged run here.
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			// `obj` is the raw reply from MyPost.doPost, and `arg1` is the row index captured when
			// the options dialog was opened.
			String jsonStr = (String) msg.obj;
			int position = msg.arg1;
			// Gson turns JSON booleans in a generic map into Boolean, which is why "result" is
			// cast directly below.
			Map<String, Object> map = gson.fromJson(jsonStr,
					new TypeToken<Map<String, Object>>() {
					}.getType());

			switch (msg.what) {
			case GUIDANGRECEIVE:
				// On success the row at the captured index is removed and the list is refreshed.
				// The other two cases follow the same shape with their own messages.
				if ((Boolean) map.get("result")) {
					Toast.makeText(context, "归档成功", Toast.LENGTH_LONG).show();
					dataSource.remove(position);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "归档失败", Toast.LENGTH_LONG).show();
				}
				break;
			case DELETERECEIVE:// 删除回执
				if ((Boolean) map.get("result")) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
					dataSource.remove(position);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
				}

				break;
			case CANCELGUIDANG:
				if ((Boolean) map.get("result")) {
					Toast.makeText(context, "取消归档成功", Toast.LENGTH_LONG).show();
					dataSource.remove(position);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "取消归档失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getCount() {
		// The count follows the live list, so a removal shows up once notifyDataSetChanged is
		// called.
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position and changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ArrayList<SharePic> pics = new ArrayList<SharePic>();
		// Kept final so the attachment dialog listener can hand this exact list to
		// Share_Dialog_Adapter.
		final ArrayList<ShareFile> files = dataSource.get(position).getFileList();
		holder = null;
		// 采用ViewHolder机制生成item
		if (convertView == null) {
			// Child views are looked up only when a new row is inflated, then cached in the tag
			// for recycled views.
			convertView = inflater.inflate(R.layout.shareitem, null);
			holder = new ViewHolder();
			holder.share_approve_pic = (ImageView) convertView
					.findViewById(R.id.share_approve_pic);
			holder.userPhoto = (ImageView) convertView
					.findViewById(R.id.share_userPhoto);
			holder.userName = (TextView) convertView
					.findViewById(R.id.share_username);
			holder.shareFile = (TextView) convertView
					.findViewById(R.id.share_file_count);
			holder.shareTime = (TextView) convertView
					.findViewById(R.id.share_sharetime);
			holder.shareContent = (TextView) convertView
					.findViewById(R.id.share_sharecontent);
			holder.sharePraise = (LinearLayout) convertView
					.findViewById(R.id.share_praise);
			holder.shareReply = (LinearLayout) convertView
					.findViewById(R.id.share_reply);
			holder.sharePraiseCount = (TextView) convertView
					.findViewById(R.id.share_praise_count);
			holder.shareReplyCount = (TextView) convertView
					.findViewById(R.id.share_reply_count);
			holder.photoGridView = (NoScrollGridView) convertView
					.findViewById(R.id.share_show_noScrollgridview);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.share_sharefile_visible);
			holder.moreSelect = (TextView) convertView
					.findViewById(R.id.sharemoreselect);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.userName.setText(dataSource.get(position).getName());
		// The attachment area appears only for a non-empty list. For example, three files produce
		// the count text "附件3个" and a visible layout; zero files hide it.
		if (files.size() > 0) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.shareFile.setText("附件" + files.size() + "个");
		} else {
			holder.shareFile.setText("");
			holder.layout.setVisibility(View.GONE);
		}
		// An empty creation time or one that dateFormat1 cannot parse leaves the time label blank,
		// so a recycled row never keeps the previous row's time.
		try {
			if (!TextUtils.isEmpty(dataSource.get(position).getCrateTime())) {
				Date createDate = dateFormat1.parse(dataSource.get(position)
						.getCrateTime());
				holder.shareTime.setText(dateFormat2.format(createDate));
			} else {
				holder.shareTime.setText("");
			}

		} catch (ParseException e) {
			e.printStackTrace();
			holder.shareTime.setText("");
		}

		// The praise icon reflects whether the current user has praised this entry.
		if (dataSource.get(position).isPraise()) {
			holder.share_approve_pic.setImageResource(R.drawable.zan_yes);
		} else {
			holder.share_approve_pic.setImageResource(R.drawable.zan_no);
		}

		holder.shareContent.setText(dataSource.get(position).getShareContent());

		int praiseCount = dataSource.get(position).getApproveCounts();

		// Negative counts are clamped, so -1 is shown as "0".
		if (praiseCount < 0) {
			praiseCount = 0;
		}
		holder.sharePraiseCount.setText(praiseCount + "");
		holder.shareReplyCount
				.setText(dataSource.get(position).getReplyCounts() + "");

		try {
			// The photo counts as missing when it is empty or is the literal text "null" after
			// trimming; the default drawable is used then. Otherwise the relative path is appended
			// to a fixed server base.
			if (!TextUtils.isEmpty(dataSource.get(position).getPhoto())
					&& !"null".equals(dataSource.get(position).getPhoto()
							.trim())) {
				MyImageLoader imageLoader = MyImageLoader.getInstance();

				imageLoader.loadImage("http://app.example/saas/"
						+ dataSource.get(position).getPhoto(),
						holder.userPhoto, true);
			} else {
				holder.userPhoto.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.default_photo));
			}
		} catch (Exception e) {
			// Any failure here is only logged, so the avatar view keeps whatever it showed before.
			Log.i(TAG, "------------23132243---------------" + e.toString());
		}

		// Collects every picture path so the full-screen viewer can page through all of them.
		final ArrayList<String> paths = new ArrayList<String>();

		if (dataSource != null) {
			// Replaces the empty list created at the top of the method with the entry's own
			// pictures.
			pics = dataSource.get(position).getPics();
			for (int i = 0; i < pics.size(); i++) {
				paths.add(pics.get(i).getPicPath());
				Log.i(TAG, paths.get(i));
			}
		}

		holder.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(context, ImageShowActivity.class);
				intent.putExtra("imgPosition", position);
				intent.putStringArrayListExtra("infos", paths);
				context.startActivity(intent);
			}
		});

		// A new grid adapter is built on every bind; an empty picture list hides the grid instead.
		if (pics.size() > 0) {
			holder.photoGridView.setVisibility(View.VISIBLE);
			Share_show_GridAdapter adapter = new Share_show_GridAdapter(
					context, pics);
			holder.photoGridView.setAdapter(adapter);
		} else {
			holder.photoGridView.setVisibility(View.GONE);
		}

		// Tapping the reply area and tapping the praise area both open the same detail screen with
		// pageFlag and the row's share id.
		holder.shareReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ReplyDetailInfoActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("pageFlag", pageFlag);
				intent.putExtra("shareId",
						dataSource.get(position).getShareId());
				context.startActivity(intent);
			}
		});
		holder.sharePraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ReplyDetailInfoActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("pageFlag", pageFlag);
				intent.putExtra("shareId",
						dataSource.get(position).getShareId());
				context.startActivity(intent);
			}
		});
		// Opens a dialog listing this row's attachments, with only a cancel button.
		holder.shareFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
						context);
				builder.setTitle("附件列表");

				View view = View.inflate(context, R.layout.share_dialog_view,
						null);
				builder.setContentView(view);
				dialogInit(view);
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();

			}

			// Binds the dialog's list to the `files` captured for this row.
			private void dialogInit(View view) {
				ListView list = (ListView) view
						.findViewById(R.id.share_dialog_list);
				Share_Dialog_Adapter dialog_Adapter = new Share_Dialog_Adapter(
						files, context);
				list.setAdapter(dialog_Adapter);

			}
		});

		// Each tap builds a new operations dialog and overwrites `operateDialog`. The dialog is
		// also given pageFlag.
		holder.moreSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fixed copy of the row index that the nested confirm and network callbacks send
				// back as `arg1`.
				final int p = position;
				operateDialog = new SelectShareOperateDialog(context,
						R.style.Dialog,
						new SelectShareOperateDialog.LeaveMyDialogListener() {

							@Override
							public void onClick(View view) {
								// The tapped option's view id selects the operation.
								switch (view.getId()) {
								case R.id.dialog_share_guidang:
									NewCustomDialog.Builder guidangbuilder = new NewCustomDialog.Builder(
											context);
									guidangbuilder.setTitle("提示");
									guidangbuilder.setMessage("是否归档本条分享");
									guidangbuilder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// With no network only a toast is shown and no
													// request starts.
													if (!NetWorkUtils
															.isNetworkAvailable(context)) {
														Toast.makeText(context,
																"网络不可用，请设置网络",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														// The POST runs off the UI thread; its reply reaches
														// the UI only through `handler`.
														new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		MyPost post = new MyPost();
																		Map<String, String> paramsMap = new HashMap<String, String>();
																		Log.i(TAG,
																				"归档传入参数shareid="
																						+ dataSource
																								.get(p)
																								.getShareId());
																		paramsMap
																				.put("shareId",
																						dataSource
																								.get(p)
																								.getShareId()
																								+ "");
																		// pageFlag 1 maps to "shareme"; 2 and every other
																		// value map to "myshare".
																		switch (pageFlag) {
																		case 1:

																			paramsMap
																					.put("pageFlag",
																							"shareme");
																			break;
																		case 2:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		default:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		}

																		Log.i(TAG,
																				"归档传入参数pageFlag="
																						+ pageFlag);

																		String jsonStr = post
																				.doPost(
																						Constant.guidangUrl,
																						paramsMap,
																						context);

																		Log.i(TAG,
																				"归档返回jsonStr="
																						+ jsonStr);

																		// `arg1` carries the row index so the handler can
																		// remove the right entry when the reply reports
																		// success.
																		Message msg = Message
																				.obtain();
																		msg.arg1 = p;
																		msg.what = GUIDANGRECEIVE;
																		msg.obj = jsonStr;
																		handler.sendMessage(msg);
																	}
																}).start();
													}
												}
											});
									guidangbuilder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									guidangbuilder.create().show();

									break;
								// Same confirm-then-POST flow as archiving, with the
								// cancel-archive URL and the CANCELGUIDANG code.
								case R.id.dialog_share_cancelguidang:
									NewCustomDialog.Builder cancelbuilder = new NewCustomDialog.Builder(
											context);
									cancelbuilder.setTitle("提示");
									cancelbuilder.setMessage("是否取消归档本条分享");
									cancelbuilder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													if (!NetWorkUtils
															.isNetworkAvailable(context)) {
														Toast.makeText(context,
																"网络不可用，请设置网络",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		MyPost post = new MyPost();
																		Map<String, String> paramsMap = new HashMap<String, String>();
																		Log.i(TAG,
																				"取消归档传入参数shareid="
																						+ dataSource
																								.get(p)
																								.getShareId());
																		paramsMap
																				.put("shareId",
																						dataSource
																								.get(p)
																								.getShareId()
																								+ "");
																		switch (pageFlag) {
																		case 1:

																			paramsMap
																					.put("pageFlag",
																							"shareme");
																			break;
																		case 2:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		default:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		}

																		Log.i(TAG,
																				"取消归档传入参数pageFlag="
																						+ pageFlag);

																		String jsonStr = post
																				.doPost(
																						Constant.cancelguidangUlr,
																						paramsMap,
																						context);

																		Log.i(TAG,
																				"取消返回jsonStr="
																						+ jsonStr);

																		Message msg = Message
																				.obtain();
																		msg.arg1 = p;
																		msg.what = CANCELGUIDANG;
																		msg.obj = jsonStr;
																		handler.sendMessage(msg);
																	}
																}).start();
													}
												}
											});
									cancelbuilder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									cancelbuilder.create().show();

									break;
								// Same confirm-then-POST flow, with the delete URL and the
								// DELETERECEIVE code.
								case R.id.dialog_share_delte:
									NewCustomDialog.Builder deltebuilder = new NewCustomDialog.Builder(
											context);
									deltebuilder.setTitle("提示");
									deltebuilder.setMessage("是否删除本条消息?");
									deltebuilder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													if (!NetWorkUtils
															.isNetworkAvailable(context)) {
														Toast.makeText(context,
																"网络不可用，请设置网络",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		MyPost post = new MyPost();
																		Map<String, String> paramsMap = new HashMap<String, String>();

																		Log.i(TAG,
																				"shareId="
																						+ dataSource
																								.get(p)
																								.getShareId());
																		paramsMap
																				.put("shareId",
																						dataSource
																								.get(p)
																								.getShareId()
																								+ "");
																		switch (pageFlag) {
																		case 1:

																			paramsMap
																					.put("pageFlag",
																							"shareme");
																			break;
																		case 2:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		default:
																			paramsMap
																					.put("pageFlag",
																							"myshare");
																			break;
																		}
																		String jsonStr = post
																				.doPost(
																						Constant.deleteUrl,
																						paramsMap,
																						context);
																		Message msg = Message
																				.obtain();
																		msg.arg1 = p;
																		msg.what = DELETERECEIVE;
																		msg.obj = jsonStr;
																		handler.sendMessage(msg);
																	}
																}).start();
													}

												}

											});
									deltebuilder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									deltebuilder.create().show();
									break;
								// Forwarding skips confirmation and starts the user-list fetch
								// with the share id, owner id and copy-user ids of the row.
								case R.id.dialog_share_zhuanfa:
									selectSharePersion(dataSource.get(p)
											.getShareId(), dataSource.get(p)
											.getUserId(), dataSource.get(p)
											.getCopyuserIds());
									break;

								default:

									break;
								}

								// Runs for every option, including unmatched ids. Any confirm
								// dialog already shown is separate and stays open.
								operateDialog.dismiss();

							}
						}, pageFlag);
				operateDialog.show();
			}

		});
		return convertView;
	}

	/**
	 * Caches one row's child views in the row view's tag so lookups happen once per inflation.
	 */
	class ViewHolder {
		public ImageView userPhoto;
		public TextView userName;
		public TextView shareFile;
		public TextView shareTime;
		public ImageView share_approve_pic;
		public TextView shareContent;
		public LinearLayout sharePraise;
		public LinearLayout shareReply;
		public TextView sharePraiseCount;
		public TextView shareReplyCount;
		public NoScrollGridView photoGridView;
		public RelativeLayout layout;
		public TextView moreSelect;
	}

	private Handler selectPersionHandler = new Handler() {
		@Override
		// 当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			// Receives the result of selectSharePersion. On success it opens the tree picker; any
			// failure flag shows a single toast instead.
			switch (msg.what) {
			case SELECTPERSION:

				// `arg1` and `arg2` carry the share id and the owner id as set by the worker
				// thread.
				int shareId = msg.arg1;
				int userId = msg.arg2;

				Bundle bundle = msg.getData();
				// Fails on a timeout, any other exception, an explicit false result (a missing key
				// defaults to true), or no parsed tree.
				if (bundle.getBoolean("timeout")
						|| bundle.getBoolean("otherException")
						|| !bundle.getBoolean("result", true) || httpNode == null) {
					Toast.makeText(context, "获取人员列表失败", Toast.LENGTH_SHORT).show();
					break;
				}
				String copyuserIds = bundle.getString("copyuserIds");
				TreeControl tc = new TreeControl();
				Intent intent = new Intent(context, TreeActivity.class);
				// The tree built from `httpNode` is added to the same bundle that already holds
				// copyuserIds, and the whole bundle is passed as one extra.
				bundle.putSerializable("node", tc.getTree(httpNode, null));
				intent.putExtra("bundle", bundle);
				intent.putExtra("shareId", shareId);
				intent.putExtra("userId", userId);
				intent.putExtra("copyuserIds", copyuserIds);
				// Started with request code 2, so the hosting activity's onActivityResult must
				// match 2 to receive the picker's result.
				shareActivity.startActivityForResult(intent, 2);

				break;
			}
		}
	};

	public static final int SELECTPERSION = 10015;

	public static final int SELECTPERSIONREQUESTCODE = 6;

	/**
	 * Checks the network, then fetches the user tree on a new thread. Every outcome, success or
	 * one of three failure flags, is reported as one SELECTPERSION message carrying shareId,
	 * userId and copyuserIds.
	 */
	private void selectSharePersion(final int shareId, final int userId,
			final String copyuserIds) {

		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用，请设置网络", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = SELECTPERSION;
					message.arg1 = shareId;
					message.arg2 = userId;
					Bundle data = new Bundle();
					data.putString("copyuserIds", copyuserIds);
					String url = "https://app.example/saas/moble/showOrgUser.action";

					// 执行网络请求，注意不能使用UI Thread来调用，否则会抛出异常
					SharedPreferences share = context.getSharedPreferences(
							"cookie", Context.MODE_PRIVATE);

					// The session id saved under "cookie" is sent as the Cookie header so the
					// request runs in the logged-in session.
					String JSESSIONID = share.getString("JSESSIONID", "");

					HttpResponse response = null;
					String jsonStr = null;
					HttpClient client = new DefaultHttpClient();
					// Only the connect timeout of 5000 ms is set here; a ConnectTimeoutException
					// from it is reported as "timeout".
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpPost post = null;
					try {
						post = new HttpPost(url);
						post.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
						// Each catch below shuts the client down, sets its flag, sends the message
						// and returns, so parsing is skipped.
						response = client.execute(post);
					} catch (ConnectTimeoutException e) {
						// 连接超时
						client.getConnectionManager().shutdown();
						data.putBoolean("timeout", true);
						message.setData(data);
						selectPersionHandler.sendMessage(message);
						return;
					} catch (Exception e) {
						client.getConnectionManager().shutdown();
						data.putBoolean("otherException", true);
						message.setData(data);
						selectPersionHandler.sendMessage(message);
						return;
					}
					// A status other than 200 is reported as `result` false.
					if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
						try {
							// The body is decoded as UTF-8. The finally block shuts the client
							// down whether reading succeeds or fails.
							jsonStr = EntityUtils.toString(response.getEntity(),
									"utf-8");
						} catch (Exception e) {

							Log.e("saas", String.valueOf(e));
							data.putBoolean("otherException", true);
							message.setData(data);
							selectPersionHandler.sendMessage(message);
							return;
						} finally {
							client.getConnectionManager().shutdown();
						}

					} else {
						client.getConnectionManager().shutdown();
						data.putBoolean("result", false);
						message.setData(data);
						selectPersionHandler.sendMessage(message);
						return;
					}

					Gson gson = new Gson();

					try {
						// The parsed tree is stored in the shared field. A parse error only sets
						// "otherException", so the message below is still sent and the handler
						// rejects it.
						httpNode = gson.fromJson(jsonStr,
								new TypeToken<HttpNode>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
						data.putBoolean("otherException", true);
					}
					// On success the bundle carries only copyuserIds, so every failure check in
					// the handler falls through to its default.
					message.setData(data);
					selectPersionHandler.sendMessage(message);
				}
			}).start();

		}

	}

}
