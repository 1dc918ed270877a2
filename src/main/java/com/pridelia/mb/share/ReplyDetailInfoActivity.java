/*
 * Shows the full detail of one share and its replies, and lets the user view its pictures and
 * attachments. onCreate reads the share id and source page from the Intent, then runs
 * GetOneShareDetail, which POSTs them and turns the Gson map reply into ShareInfo, MsgReply,
 * SharePic and ShareFile objects; onPostExecute then fills the header through initData and binds
 * the reply list. The handler given to the reply adapter receives praise results as message 1001
 * and updates shareInfo, replies and the counters. The fields shareInfo, replies, files and paths
 * are rewritten on every load and read later by the click listeners and the handler.
 * findAllViewById must run before any view field is touched, and onRestart reloads the share each
 * time the screen comes back to the front.
 */
package com.pridelia.mb.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.Share_Dialog_Adapter;
import com.pridelia.mb.adapter.Share_ReplyAdapter;
import com.pridelia.mb.adapter.Share_show_GridAdapter;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.bean.MsgReply;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.ShareInfo;
import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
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

public class ReplyDetailInfoActivity extends BaseActivity {

	/**
	 * Created once in onCreate; shown before each load and dismissed at the start of
	 * onPostExecute, so every load path closes it.
	 */
	private Dialog mDialog;// 加载进度框

	private String TAG = ReplyDetailInfoActivity.class.getName();

	private RelativeLayout userInfo;
	private LinearLayout reply, praise;
	private ImageView userPhoto, share_replydetail_praise_img;
	private TextView userName, shareTime, shareContent, shareRange, replyCount,
			praiseCount, sharefiles, allpersions;

	private GridView noScrollgridview;

	private ShareInfo shareInfo;

	private ListView replyList;
	private Share_ReplyAdapter adapter;
	private RelativeLayout layout;
	private List<Map<String, String>> data = null;
	private ArrayList<ShareFile> files;
	private ArrayList<SharePic> pics;
	private ArrayList<MsgReply> replies;
	private ImageLoader loader;
	private LinearLayout praiseReply;
	View viewline;
	private LinearLayout nodata;// 如果没有回复显示无回复的信息

	/**
	 * Stays -1 when the Intent lacks the extra; GetOneShareDetail maps 1 to "shareme", 2 to
	 * "myshare", 3 to "guidang" and anything else to "shareme".
	 */
	private int pageFlag = -1;// 判断从哪个页面跳转过来
	private int shareId = -1;// 要查看的分享的ID号
	private ArrayList<String> paths;
	private int requestCode = 9;
	/**
	 * dateFormat1 parses the server's createtime, which uses a literal T between date and time;
	 * dateFormat2 re-formats it for display without seconds.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Handles praise results on the UI thread. For message 1001, obj is the JSON reply text, arg1
	 * is an index into replies and arg2 is that reply's praise count before the tap. "+" or "-" in
	 * the object field moves both the share-level count and the reply count by one; for example
	 * arg2 = 3 with "+" sets every reply sharing that msg_id to 4.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Gson gson = new Gson();
				String jsonStr = (String) msg.obj;
				// Gson turns a JSON boolean into a Boolean and a JSON string into a String, which
				// the casts below rely on.
				Map<String, ?> result = gson.fromJson(jsonStr,
						new TypeToken<Map<String, ?>>() {
						}.getType());
				Log.i(TAG, "点赞结果=" + jsonStr);
				if ((Boolean) result.get("result")) {

					// Starts from the share-level count held in shareInfo, not from the tapped
					// reply's count.
					int count = shareInfo.getApproveCounts();
					String add = (String) result.get("object");
					if (add == null) {
						Toast.makeText(ReplyDetailInfoActivity.this,
								"点赞返回结果错误", 0).show();
						break;
					}
					if ("+".equals(add.trim())) {
						count++;
						int msgId = replies.get(msg.arg1).getMsg_id();
						Log.i(TAG, "取出的点赞的MsgId=" + msgId);
						// Every entry whose msg_id matches gets the same new value, because
						// several list entries can share one msg_id.
						for (int i = 0; i < replies.size(); i++) {
							Log.i(TAG, "比对的点赞的MsgId="
									+ replies.get(i).getMsg_id());
							if (msgId == replies.get(i).getMsg_id()) {
								replies.get(i).setOneMsgApproveCount(
										msg.arg2 + 1);
							}
						}
						Toast.makeText(ReplyDetailInfoActivity.this, "点赞成功", 1)
								.show();
					} else if ("-".equals(add.trim())) {
						count--;
						int msgId = replies.get(msg.arg1).getMsg_id();
						for (int i = 0; i < replies.size(); i++) {
							if (msgId == replies.get(i).getMsg_id()) {
								replies.get(i).setOneMsgApproveCount(
										msg.arg2 - 1);
							}
						}
						Toast.makeText(ReplyDetailInfoActivity.this, "取消点赞", 1)
								.show();
					}
					// The unclamped count is stored, and only the displayed value is clamped; from
					// 0 a "-" stores -1 but shows 0 with the zan_no icon.
					shareInfo.setApproveCounts(count);
					if (count < 0) {
						count = 0;
					}
					praiseCount.setText(count + "");
					if (count > 0) {
						share_replydetail_praise_img
								.setImageResource(R.drawable.zan_yes);
					} else {
						share_replydetail_praise_img
								.setImageResource(R.drawable.zan_no);
					}
					// Redraws the reply rows so the per-reply counts changed above become visible.
					adapter.notifyDataSetChanged();

				} else {
					Toast.makeText(ReplyDetailInfoActivity.this, "点赞失败", 1)
							.show();
				}

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_share_reply);

		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_activity_share_reply_common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE,
				View.VISIBLE, View.GONE, View.GONE);
		commonTitleBarView.setCenterText(R.string.share);
		commonTitleBarView.getIvLeft().setBackgroundResource(
				R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(
				R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ReplyDetailInfoActivity.this.finish();
						ReplyDetailInfoActivity.this.backAnim();
					}
				});

		// 初始化图片操作工具
		loader = new ImageLoader(getApplication());

		mDialog = LoadingDialog.createLoadingDialog(
				ReplyDetailInfoActivity.this, "正在加载");

		// Both extras default to -1, which the check below treats as missing input.
		Intent intent = this.getIntent();
		pageFlag = intent.getIntExtra("pageFlag", -1);
		shareId = intent.getIntExtra("shareId", -1);
		Log.i(TAG, "shareId=" + shareId + "pageFlag=" + pageFlag);

		// 进行页面布局的初始化
		if (pageFlag == -1 || shareId == -1) {
			// Views must be looked up before their visibility is changed. The early return also
			// skips AllResponse, so no click listeners are attached on this path.
			findAllViewById();
			Toast.makeText(ReplyDetailInfoActivity.this, "传输数据错误", 0).show();
			userInfo.setVisibility(View.GONE);
			praiseReply.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			viewline.setVisibility(View.GONE);
			return;

		}
		findAllViewById();
		// Without a network the empty-state layout is shown and no load starts, but the listeners
		// are still attached below.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, "网络不可用，请设置网络", 0).show();
			userInfo.setVisibility(View.GONE);
			praiseReply.setVisibility(View.GONE);
			viewline.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			mDialog.show();
			// The URL becomes params[0] in doInBackground.
			new GetOneShareDetail(pageFlag, shareId).execute(Constant.GETONESHAREINFOURL);
		}
		// 下面是对所有页面部件添加点击监听事件响应
		AllResponse();
	}

	// 响应回调
	@Override
	public void onBackPressed() {
		// Ends with the same exit animation as the title bar's back button.
		super.onBackPressed();
		this.finish();
		this.backAnim();// 动画
	}

	@Override
	protected void onRestart() {
		// Runs each time the activity returns after being stopped, for example after closing
		// ImageShowActivity, so the share and replies are fetched again.
		super.onRestart();
		// 重新刷新界面
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, "网络不可用，请设置网络", 0).show();
			userInfo.setVisibility(View.GONE);
			praiseReply.setVisibility(View.GONE);
			viewline.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			mDialog.show();
			// 首次加载未成功时 shareInfo 仍为空，退回使用传入的 shareId
			new GetOneShareDetail(pageFlag, shareInfo != null ? shareInfo.getShareId() : shareId)
					.execute(Constant.GETONESHAREINFOURL);
		}
	}

	/**
	 * 初始化数据 进行数据覆盖
	 */
	private void initData(ShareInfo info) {
		// With no ShareInfo, nothing is changed and the views keep their current text.
		if (info == null)
			return;
		if (info != null) {
			if (info.getName() != null) {
				userName.setText(info.getName());
			}
			if (info.getShareContent() != null) {
				shareContent.setText(info.getShareContent());
			}
			try {
				// On a ParseException the time view keeps its earlier text and the rest of the
				// header is still filled.
				Date crateTime = dateFormat1.parse(info.getCrateTime());
				shareTime.setText(dateFormat2.format(crateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (info.getCopyusernames() != null) {

				Log.i(TAG, "分享的人=" + info.getCopyusernames());
				String shareNames = info.getCopyusernames();
				// The colleague count is the number of pieces split on the full-width comma;
				// "A，B，C" gives 3.
				String[] ss = shareNames.split("，");
				shareRange.setText(ss.length + "位同事");

				// Long name lists keep only their last 100 characters; a 130-character list shows
				// "..." followed by characters 30 to 129.
				if (shareNames.length() > 100) {
					shareNames = "..."
							+ shareNames.substring(shareNames.length() - 100,
									shareNames.length());
				}
				allpersions.setText("分享人:" + shareNames);
			} else {
				shareRange.setText("0位同事");
				allpersions.setText("分享人:暂无分享人");
			}

			try {
				replyCount.setText(info.getReplyCounts() + "");
				// Negative counts are shown as 0, and the filled praise icon is used only when the
				// count is above 0.
				int topCount = info.getApproveCounts();
				if (topCount < 0)
					topCount = 0;
				praiseCount.setText(topCount + "");
				if (topCount > 0) {
					share_replydetail_praise_img
							.setImageResource(R.drawable.zan_yes);
				} else {
					share_replydetail_praise_img
							.setImageResource(R.drawable.zan_no);
				}
			} catch (Exception e) {
				Log.i(TAG, "-------------------" + e.toString());
			}
			// An empty photo or the literal text "null" leaves the default avatar in place.
			if (TextUtils.isEmpty(info.getPhoto())
					|| "null".equals(info.getPhoto())) {
			} else {
				// 加载用户头像
				loader.loadImage(info.getPhoto(), userPhoto);
				loader.setThumbnail(false);
			}
			pics = info.getPics();
			// paths is rebuilt on each load from the same pics list the grid adapter uses, so a
			// grid position indexes the matching path for ImageShowActivity.
			paths = new ArrayList<String>();
			if (pics != null && pics.size() > 0) {
				for (int i = 0; i < pics.size(); i++) {
					paths.add(pics.get(i).getPicPath());
				}
				Share_show_GridAdapter adapter = new Share_show_GridAdapter(
						this, pics);
				noScrollgridview.setAdapter(adapter);
				noScrollgridview.setVisibility(View.VISIBLE);
			} else {
				noScrollgridview.setVisibility(View.GONE);
			}

			// files ends up as whatever info.getFileList returns, which may be null; the
			// attachment dialog reads this field when it is opened.
			files = new ArrayList<ShareFile>();
			if (info != null) {
				files = info.getFileList();
			}
			if (files != null && files.size() > 0) {
				layout.setVisibility(View.VISIBLE);
				sharefiles.setText("附件" + files.size() + "个");
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Attaches the listeners: a grid tap opens the picture viewer at that position, and a tap on
	 * the attachment count opens a dialog listing files.
	 */
	private void AllResponse() {
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReplyDetailInfoActivity.this,
						ImageShowActivity.class);
				intent.putExtra("imgPosition", position);
				intent.putStringArrayListExtra("infos", paths);
				startActivity(intent);
			}
		});

		sharefiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						ReplyDetailInfoActivity.this);
				builder.setTitle("附件列表");
				View view = View.inflate(ReplyDetailInfoActivity.this,
						R.layout.share_dialog_view, null);
				builder.setContentView(view);

				dialogInit(view);

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

			}

			// Binds the current files list to the dialog's ListView before the builder creates the
			// dialog.
			private void dialogInit(View view) {
				ListView list = (ListView) view
						.findViewById(R.id.share_dialog_list);
				Share_Dialog_Adapter adapter = new Share_Dialog_Adapter(files,
						ReplyDetailInfoActivity.this);
				list.setAdapter(adapter);

			}
		});
	}

	/**
	 * 加载所有页面部件
	 */
	private void findAllViewById() {
		// All ids come from the activity_share_reply layout set in onCreate.
		viewline = findViewById(R.id.viewline);
		share_replydetail_praise_img = (ImageView) findViewById(R.id.share_replydetail_praise_img);
		praiseReply = (LinearLayout) findViewById(R.id.share_replydetail_praise_reply);
		userInfo = (RelativeLayout) findViewById(R.id.share_replydetail_userinfo);
		userPhoto = (ImageView) findViewById(R.id.share_replydetail_userPhoto);
		userName = (TextView) findViewById(R.id.share_replydetail_username);
		shareTime = (TextView) findViewById(R.id.share_replydetail_sharetime);
		shareRange = (TextView) findViewById(R.id.share_replydetail_range);
		shareContent = (TextView) findViewById(R.id.share_replydetail_sharecontent);
		sharefiles = (TextView) findViewById(R.id.share_replydetail_filecount);
		replyList = (ListView) findViewById(R.id.share_replydetail_all_reply);
		nodata = (LinearLayout) findViewById(R.id.nodatalayout);
		reply = (LinearLayout) findViewById(R.id.share_replydetail_reply);
		praise = (LinearLayout) findViewById(R.id.share_replydetail_praise);
		noScrollgridview = (GridView) findViewById(R.id.share_replydetail_noScrollgridview);
		praiseCount = (TextView) findViewById(R.id.share_replydetail_praise_count);
		replyCount = (TextView) findViewById(R.id.share_replydetail_reply_count);
		layout = (RelativeLayout) findViewById(R.id.share_replydetail_filesvisible);
		allpersions = (TextView) findViewById(R.id.share_replydetail_allsharepersions);
	}

	
	/**
	 * 异步加载指定的share，这是一个查看share的详细界面
	 */
	class GetOneShareDetail extends AsyncTask<String, Void, Map<String, Object>> {

		/**
		 * Copies taken at construction; they shadow the activity's fields, so onRestart can pass
		 * shareInfo's own id instead.
		 */
		private int pageFlag;
		private int shareId;

		public GetOneShareDetail(int pageFlag, int shareId) {
			this.pageFlag = pageFlag;
			this.shareId = shareId;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map=null;
			// The network is checked again here because the state can change after the task
			// starts. The Toast is posted with runOnUiThread because this method runs on a worker
			// thread, and the null map makes onPostExecute report a failure.
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ReplyDetailInfoActivity.this, "网络不可用，请设置网络", 0)
								.show();
					}
				});
			} else {
				// With no URL argument there is nothing to call, so null is returned.
				if (params.length == 0)
					return null;// 无参数传入
				Map<String, String> requstmap = new HashMap<String, String>();
				String pageFlagStr = "shareme";
				switch (pageFlag) {// 判断
				case 1:
					pageFlagStr = "shareme";
					break;
				case 2:
					pageFlagStr = "myshare";
					break;
				case 3:
					pageFlagStr = "guidang";
					break;
				default:
					pageFlagStr = "shareme";
					break;
				}
				requstmap.put("pageFlag", pageFlagStr);
				Log.i(TAG, "获取单个Share传入的pageFlag=" + pageFlagStr);
				requstmap.put("shareId", shareId + "");
				Log.i(TAG, "获取单个Share传入的shareId=" + shareId);
				MyPost post = new MyPost();
				Log.i(TAG, "url=" + params[0]);
				Log.i(TAG, "pageFlag=" + pageFlagStr);
				Log.i(TAG, "shareId=" + shareId);
				// The reply is parsed into a generic Map; Gson stores every JSON number in it as a
				// Double, which is why onPostExecute casts numbers to Double before intValue.
				String jsonStr = post.doPost(params[0], requstmap,
						ReplyDetailInfoActivity.this);
				HashMap<String, Object> shareMap = new HashMap<String, Object>();
				Gson gson = new Gson();
				Log.i(TAG, "分享的详细信息：" + jsonStr);
				map = gson
						.fromJson(jsonStr,
								new TypeToken<Map<String, Object>>() {
								}.getType());
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			// Runs on the UI thread, so views and the shared fields can be changed safely here.
			System.out.println("------map=" + map);
			super.onPostExecute(map);
			mDialog.dismiss();
			if (map == null) {
				Toast.makeText(ReplyDetailInfoActivity.this, "获取数据失败", 0)
						.show();
			} else {
				boolean success = (Boolean) map.get("result");
				if (!success) {
					Toast.makeText(ReplyDetailInfoActivity.this, "获取数据失败", 0)
							.show();
				} else {
					// Each successful load replaces shareInfo with a new object; the handler's
					// praise updates and onRestart read this latest one.
					shareInfo = new ShareInfo();
					Map<String, Object> object = (Map<String, Object>) map
							.get("object");
					if (object.get("approveCounts") != null) {
						shareInfo.setApproveCounts(((Double) object
								.get("approveCounts")).intValue());
					} else {
						shareInfo.setApproveCounts(0);
					}
					if (shareInfo.getApproveCounts() > 1) {
						shareInfo.setPraise(true);
					} else {
						shareInfo.setPraise(false);
					}
					shareInfo.setCopyusernames((String) object
							.get("copyusernames"));
					int loginuserId = -1;
					loginuserId = ((Double) object.get("loginUserid")).intValue();
					ArrayList<Map<String, Object>> msgReplyList = (ArrayList<Map<String, Object>>) object
							.get("msgReplyList");
					// replies is rebuilt from scratch, so the indices the adapter sends back as
					// arg1 refer to this list.
					replies = new ArrayList<MsgReply>();
					if (msgReplyList != null) {
						for (int i = 0; i < msgReplyList.size(); i++) {
							MsgReply reply = new MsgReply();
							Map<String, Object> msgList = msgReplyList.get(i);
							reply.setId(((Double) msgList.get("id"))
									.intValue());
							reply.setMsg_id((((Double) msgList.get("msg_id"))
									.intValue()));
							reply.setName((String) msgList.get("name"));
							reply.setOneMsgApproveCount(((Double) msgList
									.get("oneMsgApproveCount")).intValue());
							// A reply counts as praised when it has at least one approval.
							if (reply.getOneMsgApproveCount() > 0) {
								reply.setPraise(true);
							} else {
								reply.setPraise(false);
							}
							reply.setOneMsgReplyCount(((Double) msgList
									.get("oneMsgReplyCount")).intValue());
							reply.setReply_content((String) msgList
									.get("reply_content"));
							reply.setReply_time((String) msgList
									.get("reply_time"));
							reply.setUserId(((Double) msgList.get("userId"))
									.intValue());
							reply.setPhoto(((String) msgList.get("photo")));

							replies.add(reply);
						}
					}

					// The share's own fields sit in a nested oneShareMap, apart from the counts
					// and lists held at the top of object.
					Map<String, Object> oneShareMap = (Map<String, Object>) object
							.get("oneShareMap");
					shareInfo.setCrateTime((String) oneShareMap
							.get("createtime"));
					shareInfo.setGdstate(((Double) oneShareMap.get("gdstate"))
							.intValue());
					shareInfo.setShareId(((Double) oneShareMap.get("id"))
							.intValue());
					shareInfo.setName((String) oneShareMap.get("name"));
					shareInfo.setPhoto((String) oneShareMap.get("photo"));
					shareInfo.setShareContent((String) oneShareMap
							.get("shareContent"));
					shareInfo.setUserId(((Double) oneShareMap.get("userId"))
							.intValue());
					shareInfo.setPageFlag((String) oneShareMap.get("pageFlag"));

					ArrayList<Map<String, Object>> picsList = (ArrayList<Map<String, Object>>) object
							.get("picsList");
					// When picsList is absent, setPics is never called, and initData hides the
					// grid if getPics yields null or an empty list.
					if (picsList != null) {
						ArrayList<SharePic> pics = new ArrayList<SharePic>();
						for (int j = 0; j < picsList.size(); j++) {
							SharePic p = new SharePic();
							Map<String, Object> pmap = picsList.get(j);
							p.setId(((Double) pmap.get("id")).intValue());
							p.setPicName((String) pmap.get("picName"));
							p.setPicPath((String) pmap.get("picPath"));
							pics.add(p);
						}
						shareInfo.setPics(pics);
					}

					ArrayList<Map<String, Object>> fileList = (ArrayList<Map<String, Object>>) object
							.get("fileList");
					if (fileList != null) {
						ArrayList<ShareFile> files = new ArrayList<ShareFile>();
						for (int j = 0; j < fileList.size(); j++) {
							Map<String, Object> fileMap = fileList.get(j);
							ShareFile sf = new ShareFile();
							sf.setFileName((String) fileMap.get("fileName"));
							sf.setId(((Double) fileMap.get("id")).intValue());
							sf.setShareId(((Double) fileMap.get("shareid"))
									.intValue());
							sf.setFilePath((String) fileMap.get("filePath"));
							files.add(sf);
						}
						shareInfo.setFileList(files);
					}
					// A missing replyCounts is shown as 0.
					if (object.get("replyCounts") != null) {
						shareInfo.setReplyCounts(((Double) object.get("replyCounts")).intValue());
					} else {
						shareInfo.setReplyCounts(0);
					}

					// The header is filled first; then a list with at least one reply gets a new
					// adapter, and an empty list shows the no-reply layout instead.
					initData(shareInfo);
					if (replies != null && replies.size() >= 1) {
						Log.i(TAG, "replies大小:" + replies.size());
						nodata.setVisibility(View.GONE);
						replyList.setVisibility(View.VISIBLE);
						// A new adapter is built on every load and replaces the old one, so
						// adapter.notifyDataSetChanged in the handler always refers to the list
						// currently shown.
						adapter = new Share_ReplyAdapter(
								ReplyDetailInfoActivity.this, replies, loader,
								handler);
						replyList.setAdapter(adapter);
					} else {
						Log.i(TAG, "replies大小:" + 0);
						nodata.setVisibility(View.VISIBLE);
						replyList.setVisibility(View.GONE);
					}

				}
			}

		}

	}

}
