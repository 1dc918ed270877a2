/*
 * Binds a list of timeline messages to rows of a ListView and handles the actions each row offers.
 * getView fills a row from one MsgDetailInfo and uses the prefix of its appLink (approve, share,
 * journal or atten) to choose which sections are shown. Clicks start AsyncTasks for praising,
 * marking read, posting a reply and downloading an attachment; their onPostExecute methods change
 * the shared data list and then redraw only the affected visible row through updateSignItem or
 * updatePraiseItem. The reply input bar belongs to MainActivity: the comment button records the
 * row in indexPositon and the send button reads it back, so the context must be a MainActivity.
 * Attachment downloads are tracked in approveIsloading, and finished ones are stored in a local
 * table that maps an applyId to a file path.
 */
package com.pridelia.mb.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.bean.DeleteMsgGetBean;
import com.pridelia.mb.bean.GetInfo;
import com.pridelia.mb.bean.PraiseGetBean;
import com.pridelia.mb.bean.PraiseSend;
import com.pridelia.mb.bean.msg.MsgDetailInfo;
import com.pridelia.mb.bean.send.AddReplySend;
import com.pridelia.mb.bean.send.DeleteMsgBeanSend;
import com.pridelia.mb.contacts.ContactsNode;
import com.pridelia.mb.contacts.ContactsTreeAdapter;
import com.pridelia.mb.contacts.ContactsTreeControl;
import com.pridelia.mb.contacts.TreeNode;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.utils.CallOtherOpeanFile;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.Prevent_Repeat_Click;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.NoScrollGridView;
import com.pridelia.mb.view.NoScrollListView;
import com.pridelia.mb.view.SelectReceiversDialog;
import com.pridelia.mb.view.circularimage.CircularImage;
import com.pridelia.mb.view.imageshow.ImageShowActivity;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.saas.mainpage.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TimeLineFragmentAdapter extends BaseAdapter {

	private String TAG = TimeLineFragmentAdapter.class.getName();
	/**
	 * Overwritten by every getView call, so outside getView it refers to the holder of the row
	 * bound most recently, not to any particular row.
	 */
	ViewHolder holder = null;

	/**
	 * Position of the row whose comment button was tapped last. It stays -1 until then, and the
	 * send button uses it to pick the message that a reply belongs to.
	 */
	private Integer indexPositon = -1;
	ArrayList<MsgDetailInfo> data = null;
	Context context;
	MyImageLoader loader = null;
	private Map userInfo = null;

	HttpNode httpNode = null;
	List<Node> nodes = new ArrayList<Node>();
	/**
	 * Reset to zero by the send button.
	 */
	int textLength = 0;
	/**
	 * These hold only the adapter created most recently; getView builds a new one for each row it
	 * binds.
	 */
	MsgTimeLineApplyStatusAdapter msgTimeLineApplyStatusAdapter = null;
	MsgTimeLineCommentsAdapter msgTimeLineCommentsAdapter = null;
	Share_show_GridAdapter sharePicAdapter = null;
	/**
	 * Parses the server's message and reply timestamps and formats new local reply timestamps.
	 * dateFormat2 is the shorter form shown on each row, without seconds.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");// yyyy-MM-dd HH:mm
	final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Checks the error flags in a fixed order (network, timeout, other, load failure), and the
	 * first flag found true shows its toast and ends handling. Only when no error flag is set are
	 * the load, showCount and msg.obj parts processed, and more than one of those may run for a
	 * single message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			if (bundle.getBoolean("NetError")) {
				Toast.makeText(context.getApplicationContext(),
						"连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("timeout")) {
				Toast.makeText(context.getApplicationContext(), "连接超时,请稍等片刻!",
						Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("otherException")) {
				Toast.makeText(context.getApplicationContext(), "连接失败！",
						Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("loadFail")) {
				Toast.makeText(context.getApplicationContext(), "获取数据出错！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (bundle.getBoolean("load")) {
					// 获取组织结构数据
					ContactsTreeControl tc = new ContactsTreeControl();
					// Builds the organisation tree from contactsNode into node, which setPreson
					// then hands to a tree adapter.
					node = tc.getTree(TimeLineFragmentAdapter.this.contactsNode,
							null);
					setPreson();
				}
				if (bundle.getString("showCount") != null) {
					// The count arrives as text and is parsed as an int, so a non-numeric value
					// throws NumberFormatException here.
					String msgCount = bundle.getString("showCount").toString();
					// 显示未读消息数量
					MainActivity.showMessageCount(Integer.parseInt(msgCount));
				}
				// obj must be a JSON object string, and the literal "clearMsg" is skipped before
				// parsing. Any "msg" other than "msgCount" is shown as a toast.
				if ((msg.obj != null) && (!"clearMsg".equals(msg.obj))) {
					Gson g = new Gson();
					Map m = (Map) g.fromJson((String) msg.obj,
							new TypeToken<Map<String, ?>>() {
							}.getType());
					if ((m.get("msg") != null)
							&& !"msgCount".equals(m.get("msg"))) {
						CommUtils.showToast(m.get("msg").toString());
					}
					if (m.get("object") != null && "msgCount".equals(m.get("msg"))) {
						// When Gson parses into Map<String, ?>, JSON numbers come back as Double,
						// so the value is cast to Double and truncated; for example 3.0 becomes a
						// badge count of 3.
						Double d = (Double) m.get("object");
						MainActivity.showMessageCount(d.intValue());
					}
				}
			}
		}
	};
	private ContactsNode contactsNode;
	private TreeNode node;
	private ListView code_list;

	/**
	 * listView is kept so that later updates can find the on-screen child view of a message.
	 * approveIsloading starts empty.
	 */
	public TimeLineFragmentAdapter(Context context,
			ArrayList<MsgDetailInfo> data, ListView listView) {
		this.data = data;
		this.context = context;
		loader = MyImageLoader.getInstance();
		gson = new Gson();
		approveIsloading = new ArrayList<Integer>();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when data is reordered.
		return position;
	}

	/**
	 * Rebinds a row in full from data.get(position). Because rows are recycled, every section's
	 * visibility and text is set again on each call rather than relying on the layout defaults.
	 * updateSignItem also calls this with an existing child view to redraw one row in place.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no recycled view. Its looked-up children are
		// cached in a ViewHolder stored as the view tag, and a recycled view gets its holder back
		// from that tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.timelineitem, null);
			holder = new ViewHolder();

			holder.civ_timelineitem_photo = (CircularImage) convertView
					.findViewById(R.id.civ_timelineitem_photo);
			holder.tv_timelineitem_msgtype = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_msgtype);
			holder.tv_timelineitem_msgsender = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_msgsender);
			holder.tv_timelineitem_msgcreatetime = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_msgcreatetime);
			holder.tv_timelineitem_item_msgcontent = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_item_msgcontent);
			holder.ll_timelineitem_applylayout = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_applylayout);
			holder.nlv_timelineitem_approveopinion = (NoScrollListView) convertView
					.findViewById(R.id.nlv_timelineitem_approveopinion);
			holder.ll_timelineitem_journal = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_journal);
			holder.tv_timelineitem_todaysummary = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_todaysummary);
			holder.tv_timelineitem_tomorrowplan = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_tomorrowplan);
			holder.tv_timelineitem_xinde = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_xinde);
			holder.tv_timelineitem_commenter = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_commenter);
			holder.tv_timelineitem_comment_content = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_comment_content);

			holder.ll_timelineitem_checkwork = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_checkwork);
			holder.iv_timelineitem_signinpic = (ImageView) convertView
					.findViewById(R.id.iv_timelineitem_signinpic);
			holder.iv_timelineitem_signinmap = (ImageView) convertView
					.findViewById(R.id.iv_timelineitem_signinmap);

			holder.ll_timelineitem_files_pics = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_files_pics);

			holder.nsgv_timelineitem_pics = (NoScrollGridView) convertView
					.findViewById(R.id.nsgv_timelineitem_pics);
			holder.tv_timelineitem_files = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_files);
			holder.ll_timelineitem_msg_approve_line = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_msg_approve_line);
			holder.ll_timelineitem_msg_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_msg_reply);
			holder.tv_timelineitem_msg_reply_count = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_msg_reply_count);
			holder.iv_timelineitem_msg_approve_pic = (ImageView) convertView
					.findViewById(R.id.iv_timelineitem_msg_approve_pic);
			holder.tv_timelineitem_msg_approve_count = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_msg_approve_count);

			holder.ll_timelineitem_comments = (LinearLayout) convertView
					.findViewById(R.id.ll_timelineitem_comments);
			holder.nsgv_timelineitem_comments = (NoScrollListView) convertView
					.findViewById(R.id.nsgv_timelineitem_comments);
			holder.tv_timelineitem_sendcomment = (TextView) convertView
					.findViewById(R.id.tv_timelineitem_sendcomment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ll_timelineitem_msg_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		// Captured by the listeners below to show or hide the soft keyboard for the reply box.
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);


		// 转换时间格式
		try {
			// getMsgdate must match dateFormat1. On a ParseException the stack trace is printed
			// and the time text is cleared.
			Date createDate = dateFormat1.parse(data.get(position)
					.getMsgdate());
			holder.tv_timelineitem_msgcreatetime.setText(dateFormat2
					.format(createDate));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_timelineitem_msgcreatetime.setText("");
		}
		// The attachment label is hidden by default, and only the approve and share branches turn
		// it back on.
		holder.tv_timelineitem_files.setVisibility(View.GONE);
		if (data.get(position).getPhoto() != null) {
			String photoUrl = data.get(position).getPhoto().trim();
			if (!TextUtils.isEmpty(photoUrl)) {
				// The photo field is a relative path that is appended to the fixed server base. A
				// null or blank path clears the view tag and shows the default avatar, so a
				// recycled row does not keep the previous sender's picture.
				loader.loadImage("http://app.example/saas/" + photoUrl,
						holder.civ_timelineitem_photo, true);
			} else {
				holder.civ_timelineitem_photo.setTag("");
				holder.civ_timelineitem_photo.setImageResource(R.drawable.iconfont_touxiang);
			}
		} else {
			holder.civ_timelineitem_photo.setTag("");
			holder.civ_timelineitem_photo.setImageResource(R.drawable.iconfont_touxiang);
		}
		if (!TextUtils.isEmpty(data.get(position).getName())) {
			holder.tv_timelineitem_msgsender.setText(data.get(position)
					.getName());
		} else {
			holder.tv_timelineitem_msgsender.setText("");
		}

		if (!TextUtils.isEmpty(data.get(position).getTypeName())) {
			holder.tv_timelineitem_msgtype.setText("["
					+ data.get(position).getTypeName() + "]");
		} else {
			holder.tv_timelineitem_msgtype.setText("");
		}

		if (!TextUtils.isEmpty(data.get(position).getContent())) {
			holder.tv_timelineitem_item_msgcontent.setVisibility(View.VISIBLE);
			holder.tv_timelineitem_item_msgcontent.setText(data.get(position)
					.getContent());
		} else {
			holder.tv_timelineitem_item_msgcontent.setText("");
		}
		holder.ll_timelineitem_checkwork.setVisibility(View.GONE);
		// The praise count is shown exactly as received, and an empty value displays as 0.
		if (!TextUtils.isEmpty(data.get(position).getApproveCount()))
			holder.tv_timelineitem_msg_approve_count.setText(data.get(position)
					.getApproveCount());
		else
			holder.tv_timelineitem_msg_approve_count.setText("0");

		// isApprove "1" means the current user has praised the message; PraiseAsyncTask writes "1"
		// or "2". Any other numeric value shows the unpraised icon, and a non-numeric value throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(data.get(position).getIsApprove())
				&& Integer.parseInt(data.get(position).getIsApprove()) == 1)
			holder.iv_timelineitem_msg_approve_pic
					.setImageResource(R.drawable.zan_yes);
		else
			holder.iv_timelineitem_msg_approve_pic
					.setImageResource(R.drawable.zan_no);
		// The reply count shown is the size of replyList. When there are no replies, an empty
		// comments adapter is still installed, so a recycled row does not keep the comments of the
		// message it showed before.
		if (data.get(position).getReplyList() != null
				&& data.get(position).getReplyList().size() > 0) {
			holder.ll_timelineitem_comments.setVisibility(View.VISIBLE);
			holder.tv_timelineitem_msg_reply_count.setText(""
					+ data.get(position).getReplyList().size());
			msgTimeLineCommentsAdapter = new MsgTimeLineCommentsAdapter(
					context, data.get(position).getReplyList());
			holder.nsgv_timelineitem_comments
					.setAdapter(msgTimeLineCommentsAdapter);
		} else {
			holder.tv_timelineitem_msg_reply_count.setText("" + 0);
			msgTimeLineCommentsAdapter = new MsgTimeLineCommentsAdapter(
					context, new ArrayList<ArrayList<String>>());
			holder.nsgv_timelineitem_comments
					.setAdapter(msgTimeLineCommentsAdapter);
		}
		// A new badge is attached to the avatar on each bind. sysMsgRead "1" marks the message as
		// unread and gets one label and color; any other value gets the read label and a grey
		// color.
		BadgeView badgeView = new BadgeView(context);

		if ("1".equals(data.get(position).getSysMsgRead())) {
			badgeView.setTargetView(holder.civ_timelineitem_photo);
			badgeView.setBadgeMargin(5, 0, 0, 0);
			badgeView.setBackground(20, Color.parseColor("#d3321b"));
			badgeView.setText("未读");
		} else {
			badgeView.setTargetView(holder.civ_timelineitem_photo);
			badgeView.setBadgeMargin(5, 0, 0, 0);
			badgeView.setBackground(20, Color.parseColor("#999999"));
			badgeView.setText("已读");
		}

		String appLink = data.get(position).getAppLink();

		// 显示审批信息
		holder.ll_timelineitem_applylayout.setVisibility(View.GONE);
		// The approve, share, journal and atten prefixes cannot overlap, so at most one of the
		// branches below applies; a message with none of them keeps the defaults set here.
		holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
		// Approval messages show only their first attachment and the list of approvers with their
		// status.
		if (appLink != null && appLink.startsWith("approve")) {
			holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			holder.ll_timelineitem_applylayout.setVisibility(View.VISIBLE);
			holder.tv_timelineitem_item_msgcontent.setVisibility(View.VISIBLE);

			if (data.get(position).getApplyfile() != null
					&& data.get(position).getApplyfile().size() > 0) {
				if (!TextUtils
						.isEmpty(data.get(position).getApplyfile().get(0)
								.getFileName())) {
					holder.tv_timelineitem_files.setVisibility(View.VISIBLE);
					holder.tv_timelineitem_files.setText(data.get(position)
							.getApplyfile().get(0).getFileName());
				}

				holder.tv_timelineitem_files
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The applyId is the text after the last '=' in appLink; for
								// example an appLink ending in "id=42" gives 42. A non-numeric
								// tail throws NumberFormatException.
								int i = data.get(position).getAppLink()
										.lastIndexOf("=");
								String applyId = data.get(position)
										.getAppLink().substring(i + 1);
								if (!TextUtils.isEmpty(applyId)) {
									Integer id = Integer.parseInt(applyId);

									// The id is added before anything else so that a second tap
									// during a download shows a toast instead of starting again.
									// It is released when a local copy is opened, when the
									// download dialog is cancelled, or when DownloadFileTask
									// finishes.
									if (approveIsloading.contains(id)) {
										UIHelper.ToastMessage(context,
												R.string.fileisloading);
									} else {
										approveIsloading.add(id);
										// A path recorded by an earlier download is opened
										// directly if the file still exists. If there is no
										// recorded path, or the file has been removed, the user is
										// asked to download it again.
										String localPath = findFilePathByApplyId(id);

										if (!TextUtils.isEmpty(localPath)) {
											if (new File(localPath).exists()) {
												if (id != null
														&& approveIsloading
																.contains(id)) {
													approveIsloading.remove(id);
												}
												CallOtherOpeanFile.openFile(
														context, new File(
																localPath));
											} else
												downloadfile(
														id,
														data.get(position)
																.getApplyfile()
																.get(0)
																.getFileName(),
														data.get(position)
																.getApplyfile()
																.get(0)
																.getFilePath());
										} else
											downloadfile(id, data
													.get(position)
													.getApplyfile().get(0)
													.getFileName(), data
													.get(position)
													.getApplyfile().get(0)
													.getFilePath());
									}
								}
							}
						});
			}
			// The approver section is shown only when the list is non-empty and is hidden
			// otherwise, even for approval messages.
			if (data.get(position).getApproverList() != null
					&& data.get(position).getApproverList().size() > 0) {
				holder.ll_timelineitem_applylayout.setVisibility(View.VISIBLE);
				msgTimeLineApplyStatusAdapter = new MsgTimeLineApplyStatusAdapter(
						context, data.get(position).getApproverList());
				holder.nlv_timelineitem_approveopinion
						.setAdapter(msgTimeLineApplyStatusAdapter);
			} else {
				holder.ll_timelineitem_applylayout.setVisibility(View.GONE);
			}
		}
		// Share messages show a grid of pictures and, when present, a count of attachments that
		// opens a dialog listing them.
		if (appLink != null && appLink.startsWith("share")) {
			holder.ll_timelineitem_applylayout.setVisibility(View.GONE);
			holder.tv_timelineitem_item_msgcontent.setVisibility(View.VISIBLE);
			if (data.get(position).getPic() != null
					&& data.get(position).getPic().size() > 0) {
				holder.nsgv_timelineitem_pics.setVisibility(View.VISIBLE);
				sharePicAdapter = new Share_show_GridAdapter(context, data
						.get(position).getPic());
				holder.nsgv_timelineitem_pics.setAdapter(sharePicAdapter);
			} else {
				holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			}
			holder.nsgv_timelineitem_pics
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int p, long id) {

							// The paths are rebuilt on each tap from this row's pictures, so the
							// viewer always gets the complete list and opens at the tapped index
							// p.
							paths = new ArrayList<String>();
							for (int i = 0; i < data.get(position).getPic()
									.size(); i++) {
								paths.add(data.get(position).getPic().get(i)
										.getPicPath());
							}
							Intent intent = new Intent(context,
									ImageShowActivity.class);
							intent.putExtra("imgPosition", p);
							intent.putStringArrayListExtra("infos", paths);
							context.startActivity(intent);
						}
					});
			// The label shows how many attachments there are rather than a file name; the dialog's
			// Share_Dialog_Adapter lists them from the same getFile list.
			if (data.get(position).getFile() != null
					&& data.get(position).getFile().size() > 0) {
				holder.tv_timelineitem_files.setVisibility(View.VISIBLE);
				holder.tv_timelineitem_files.setText("附件"
						+ data.get(position).getFile().size() + "个");
				holder.tv_timelineitem_files
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog builds its own list view each time it opens, and its
								// only button dismisses it.
								CustomDialog.Builder builder = new CustomDialog.Builder(
										context);
								builder.setTitle("附件列表");
								View view = View.inflate(context, R.layout.share_dialog_view, null);
								builder.setContentView(view);
								dialogInit(view);
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
							
							private void dialogInit(View view) {
								ListView list = (ListView) view.findViewById(R.id.share_dialog_list);
								Share_Dialog_Adapter dialog_Adapter = new Share_Dialog_Adapter(data.get(position).getFile(),context);
								list.setAdapter(dialog_Adapter);
							}
						});
			} else
				holder.tv_timelineitem_files.setVisibility(View.GONE);
		}

		// The journal section requires both the prefix and a non-null journal map. In every other
		// case it is hidden, including a journal link whose map is null.
		if (appLink != null && appLink.startsWith("journal")
				&& data.get(position).getOneJournalMap() != null) {
			holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			holder.tv_timelineitem_files.setVisibility(View.GONE);

			holder.ll_timelineitem_applylayout.setVisibility(View.GONE);
			holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			holder.tv_timelineitem_item_msgcontent.setVisibility(View.GONE);
			holder.ll_timelineitem_journal.setVisibility(View.VISIBLE);
			// Each journal field (summary, plan, reflection, reviewer and review text) falls back
			// to its own placeholder string when empty.
			if (!TextUtils.isEmpty(data.get(position).getOneJournalMap()
					.getJrzj())) {
				if (!TextUtils.isEmpty(data.get(position)
						.getOneJournalMap().getJrzj())) {
					holder.tv_timelineitem_todaysummary.setText(data
							.get(position).getOneJournalMap().getJrzj());
				} else
					holder.tv_timelineitem_todaysummary.setText("暂无今日总结");
			} else
				holder.tv_timelineitem_todaysummary.setText("暂无今日总结");

			if (!TextUtils.isEmpty(data.get(position).getOneJournalMap()
					.getMrjh())) {
				holder.tv_timelineitem_tomorrowplan.setText(data
						.get(position).getOneJournalMap().getMrjh());
			} else
				holder.tv_timelineitem_tomorrowplan.setText("暂无明日计划");

			if (!TextUtils.isEmpty(data.get(position).getOneJournalMap()
					.getXdth())) {
				holder.tv_timelineitem_xinde.setText(data.get(position)
						.getOneJournalMap().getXdth());
			} else
				holder.tv_timelineitem_xinde.setText("暂无心得体会");

			if (!TextUtils.isEmpty(data.get(position).getOneJournalMap()
					.getPjrname())) {
				holder.tv_timelineitem_commenter.setText("该日志由"
						+ data.get(position).getOneJournalMap().getPjrname()
						+ "点评");
			} else {
				holder.tv_timelineitem_commenter.setText("暂无点评人");
			}
			if (!TextUtils.isEmpty(data.get(position).getOneJournalMap()
					.getPjnr())) {
				holder.tv_timelineitem_comment_content.setText(data
						.get(position).getOneJournalMap().getPjnr());
			} else {
				holder.tv_timelineitem_comment_content.setText("暂无点评！");
			}
		} else
			holder.ll_timelineitem_journal.setVisibility(View.GONE);

		// Check-in messages hide every other section, including the journal, and show only the
		// check-in block with its optional photo.
		if (appLink != null && appLink.startsWith("atten")) {
			holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			holder.tv_timelineitem_files.setVisibility(View.GONE);

			holder.ll_timelineitem_applylayout.setVisibility(View.GONE);
			holder.nsgv_timelineitem_pics.setVisibility(View.GONE);
			holder.tv_timelineitem_item_msgcontent.setVisibility(View.GONE);
			holder.ll_timelineitem_journal.setVisibility(View.GONE);

			holder.ll_timelineitem_checkwork.setVisibility(View.VISIBLE);
			String picUrl = data.get(position).getPicUrl();
			if (!TextUtils.isEmpty(picUrl)) {
				holder.iv_timelineitem_signinpic.setVisibility(View.VISIBLE);
				loader.loadImage("http://app.example/saas/" + picUrl,
						holder.iv_timelineitem_signinpic, true);
			} else
				holder.iv_timelineitem_signinpic.setVisibility(View.GONE);
			// Tapping the photo opens the image viewer with a one-item list at index 0, using the
			// same relative path that was loaded into the view.
			holder.iv_timelineitem_signinpic
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							List<String> pics = new ArrayList<String>();
							pics.add(data.get(position).getPicUrl());
							Intent intent = new Intent(context,
									ImageShowActivity.class);
							intent.putExtra("imgPosition", 0);
							intent.putStringArrayListExtra("infos",
									(ArrayList<String>) pics);
							context.startActivity(intent);
						}
					});
		}

		// Sets the praise icon again from the trimmed isApprove value; this runs after the type
		// branches and decides the final icon.
		if (!TextUtils.isEmpty(data.get(position).getIsApprove())
				&& Integer.parseInt(data.get(position).getIsApprove().trim()) == 1)
			holder.iv_timelineitem_msg_approve_pic
					.setImageResource(R.drawable.zan_yes);
		else
			holder.iv_timelineitem_msg_approve_pic
					.setImageResource(R.drawable.zan_no);
		// Praising is debounced by Prevent_Repeat_Click and needs a network connection. An empty
		// JSESSIONID in the "cookie" preferences sends the user to Welcome and finishes
		// MainActivity instead of sending anything.
		holder.ll_timelineitem_msg_approve_line
				.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (!Prevent_Repeat_Click.isFastClick()) {
							if (!NetWorkUtils.isNetworkAvailable(context)) {
								// 网络不可用
								Toast.makeText(context,
										"连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
										.show();
							} else {
								// 判断session是否已经失效
								SharedPreferences sp = context.getSharedPreferences(
										"cookie", Context.MODE_PRIVATE);
								String sessionId = sp.getString(
										"JSESSIONID", "");
								if (TextUtils.isEmpty(sessionId)) {
									Intent intent = new Intent(context,
											Welcome.class);
									context.startActivity(intent);
									((MainActivity) context).finish();
								} else {
									// 未读消息标记为已读
									if ("1".equals(data.get(position)
											.getSysMsgRead())) {
										// An unread message is marked read first. The request runs
										// in the background, while the local flag becomes "2" at
										// once and the row is redrawn without waiting for the
										// response.
										DeleteMsgBeanSend send = new DeleteMsgBeanSend();
										send.setMsgId(data.get(position)
												.getMsgId());
										new DeleteSetReadMsgTask(
												"read",
												position,
												"https://app.example/saas/moble/updateOneMsg.action")
												.execute(send);
										data.get(position).setSysMsgRead("2");
										updateSignItem(data.get(position)
												.getMsgId());
									}

									// The praise request carries only the message id; whether it
									// adds or removes the praise is decided by the server's "+" or
									// "-" reply, handled in PraiseAsyncTask.
									PraiseSend praiseSend = new PraiseSend();
									praiseSend.setMsgId(data.get(position)
											.getMsgId());
									new PraiseAsyncTask(
											holder.tv_timelineitem_msg_approve_count,
											position).execute(praiseSend);

								}
							}
						}
					}
				});


		// Opens MainActivity's reply bar for this row. It scrolls the list to the row, resets the
		// activity's text length, makes the input focusable and focused, and toggles the soft
		// keyboard.
		holder.tv_timelineitem_sendcomment
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.setSelection(position);
						((MainActivity) context).getMsg_reply_line()
								.setVisibility(View.VISIBLE);
						((MainActivity) context).setTextLength(0);
						((MainActivity) context).getMsg_reply_text()
								.setFocusableInTouchMode(true);
						// Must be set before the send button is pressed, because the send listener
						// reads indexPositon and not its own row's position.
						indexPositon = position;
						((MainActivity) context).getMsg_reply_text()
								.requestFocus();
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						// Opening the reply bar also counts as reading the message, with the same
						// background request and local update as the praise path.
						if ("1".equals(data.get(position).getSysMsgRead())) {
							DeleteMsgBeanSend deletemsgbeansend = new DeleteMsgBeanSend();
							deletemsgbeansend
									.setMsgId(data.get(position).getMsgId());
							new DeleteSetReadMsgTask("read", position,
									"https://app.example/saas/moble/updateOneMsg.action")
									.execute(deletemsgbeansend);
							data.get(position).setSysMsgRead("2");
							updateSignItem(data.get(position).getMsgId());
						}
					}
				});

		((MainActivity) context).getSend_msg().setOnClickListener(
				new View.OnClickListener() {
					// The send button belongs to the activity, so each getView replaces its
					// listener. Whichever listener is current reads indexPositon, so the reply
					// goes to the row chosen with the comment button. The bar is closed and the
					// keyboard hidden before the text is checked.
					@Override
					public void onClick(View v) {
						textLength = 0;
						((MainActivity) context).getMsg_reply_line()
								.setVisibility(View.GONE);
						((MainActivity) context).getMsg_reply_text()
								.setFocusableInTouchMode(false);
						if (((MainActivity) context).getMsg_reply_text()
								.hasFocus()) {
							((MainActivity) context).getMsg_reply_text()
									.clearFocus();
						}
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The text is read and trimmed before the field is cleared, because
						// clearing it first would lose the reply.
						String replyContent = ((MainActivity) context)
								.getMsg_reply_text().getText().toString()
								.trim();
						((MainActivity) context).getMsg_reply_text().setText("");

						// Emoji are stripped. If nothing is left, the user gets a toast saying
						// emoji are not supported and nothing is sent.
						if (!TextUtils.isEmpty(replyContent.trim())) {
							replyContent = EmojiFilter.filterEmoji(replyContent.trim());
							if(TextUtils.isEmpty(replyContent)){
								UIHelper.ToastMessage(context,context.getResources().getString(R.string.nosupportemoji));
							}else {
								if (!TextUtils.isEmpty(replyContent.trim())) {
									String replyTags_at = "";

									StringBuffer sbBuffer_replyerids = new StringBuffer();
									List<Node> nodes = ((MainActivity) context).getNodes();// "@"选人填的是MainActivity的列表
									if (nodes != null && nodes.size() > 0) {

										// Mentions are taken from the text before the first
										// full-width colon and split on "@", and each name is
										// compared with the text of each selected Node. For
										// example, "@x@y：hi" gives ["", "x", "y"]; if x and y
										// match nodes with values 7 and 9, the buffer becomes
										// "7,9,". A name that matches several nodes adds each of
										// their values.
										if (replyContent.contains("：")) {
											String receverString = replyContent
													.split("：")[0];
											if (!TextUtils
													.isEmpty(receverString)) {
												String[] receiverNmaes = receverString
														.split("@");
												for (int i = 0; i < receiverNmaes
														.length; i++) {
													for (Node node : nodes) {
														if (node.getText()
																.equals(receiverNmaes[i])) {
															sbBuffer_replyerids
																	.append(node.getValue()
																			+ ",");
														}
													}
												}
											}
										}

									}
									// Removes the single trailing comma, so "7,9," becomes "7,9".
									// With no matches the tags stay an empty string.
									if (sbBuffer_replyerids.length() > 0) {
										replyTags_at = sbBuffer_replyerids
												.toString().trim();
										replyTags_at = replyTags_at.substring(0,
												replyTags_at.length() - 1);
									}
									dateFormat1.format(new Date());
									SharedPreferences sharedPreferences = context
											.getSharedPreferences(
													"entId",
													Context.MODE_PRIVATE);
									// The replier's name and id come from the "entId" preferences.
									// userId is parsed as an int below, so an empty or non-numeric
									// id throws NumberFormatException.
									String replyUser = sharedPreferences
											.getString("userName", "");
									String userId = sharedPreferences
											.getString("userId", "");
									// The local reply record is a positional list: user id, user
									// name, content, timestamp in dateFormat1, mention tags, and
									// optionally a photo path. It is added to the message's
									// replyList only after the server accepts the reply.
									ArrayList<String> reply = new ArrayList<String>();
									reply.add(userId);
									reply.add(replyUser);
									reply.add(replyContent.trim());
									reply.add(dateFormat1.format(new Date()));
									reply.add(replyTags_at);
									
									// The photo is appended only when it is non-empty and not the
									// text "null", so the record has five or six entries.
									String photo = findphoto(Integer
											.parseInt(userId));
									if (!TextUtils.isEmpty(photo) && !"null".equals(photo))
										reply.add(photo);
									
									// The request targets the message at indexPositon, passes the
									// mention ids as replyTags, and uses the message's sender as
									// replyTag.
									AddReplySend sendBeanTimeMsg = new AddReplySend();
									sendBeanTimeMsg.setMsgId(data.get(
											indexPositon).getMsgId());
									sendBeanTimeMsg.setReplyContent(replyContent
											.trim());
									sendBeanTimeMsg.setReplyTags(replyTags_at);
									sendBeanTimeMsg.setReplyTag(data.get(
											indexPositon).getSender());
									new AddReplyTask(indexPositon, reply)
											.execute(sendBeanTimeMsg);
								}
							}
						}
					}
				});
		// Any touch on a row closes the reply bar, clears its text, removes focus and hides the
		// keyboard, which abandons an unsent reply.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) context).getMsg_reply_line().setVisibility(
						View.GONE);
				((MainActivity) context).getMsg_reply_text().setText("");
				((MainActivity) context).getMsg_reply_text()
						.setFocusableInTouchMode(false);
				if (((MainActivity) context).getMsg_reply_text().hasFocus()) {
					((MainActivity) context).getMsg_reply_text().clearFocus();
				}
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false leaves the event unconsumed, so the list's own clicks and
				// scrolling still happen.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Redraws one message in place only if it is on screen. It scans the visible positions for a
	 * matching msgId and passes the child at i - start to getView as the view to rebind. An
	 * off-screen message is left alone and picks up the changed data the next time it is bound. A
	 * null msgId throws.
	 */
	public void updateSignItem(String msgId) {
		int start, end;
		if (listView != null) {
			start = listView.getFirstVisiblePosition();
			end = listView.getLastVisiblePosition();
			for (Integer i = start; i <= end; i++)
				if (msgId.equals(((MsgDetailInfo) listView.getItemAtPosition(i))
						.getMsgId())) {
					// getChildAt is indexed from the first visible row, hence the offset by start;
					// for example, position 12 with first visible 10 is child 2.
					View view = listView.getChildAt(i - start);
					final int pos = i;
					getView(pos, view, listView);
					break;
				}
		}
	}

	// 更新单个点赞信息
	public void updatePraiseItem(String msgId, Integer praiseCount,
			boolean isPraise) {
		// Uses the same visible-row scan as updateSignItem but only changes the praise icon and
		// count through the row's cached holder, without a full rebind.
		int start, end;
		if (listView != null) {
			start = listView.getFirstVisiblePosition();
			end = listView.getLastVisiblePosition();
			for (Integer i = start; i <= end; i++)
				if (msgId.equals(((MsgDetailInfo) listView.getItemAtPosition(i))
						.getMsgId())) {
					View view = listView.getChildAt(i - start);
					// The holder comes from the view's tag, so this touches only that row and
					// leaves the shared holder field as it is.
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						if (isPraise)
							holder.iv_timelineitem_msg_approve_pic
									.setImageResource(R.drawable.zan_yes);
						else
							holder.iv_timelineitem_msg_approve_pic
									.setImageResource(R.drawable.zan_no);
						holder.tv_timelineitem_msg_approve_count.setText(""
								+ praiseCount);
					}
					break;
				}
		}

	}

	/**
	 * Holds one row's child views so that getView looks them up only when a row is inflated.
	 */
	class ViewHolder {
		CircularImage civ_timelineitem_photo;
		TextView tv_timelineitem_msgsender;
		TextView tv_timelineitem_msgcreatetime;
		TextView tv_timelineitem_item_msgcontent;
		LinearLayout ll_timelineitem_applylayout;
		NoScrollListView nlv_timelineitem_approveopinion;
		LinearLayout ll_timelineitem_journal;
		LinearLayout ll_timelineitem_checkwork;
		ImageView iv_timelineitem_signinpic;
		ImageView iv_timelineitem_signinmap;

		TextView tv_timelineitem_msgtype;
		TextView tv_timelineitem_todaysummary;
		TextView tv_timelineitem_tomorrowplan;
		TextView tv_timelineitem_xinde;
		TextView tv_timelineitem_commenter;
		TextView tv_timelineitem_comment_content;

		LinearLayout ll_timelineitem_files_pics;
		TextView tv_timelineitem_files;

		NoScrollGridView nsgv_timelineitem_pics;

		LinearLayout ll_timelineitem_msg_approve_line;
		LinearLayout ll_timelineitem_msg_reply;

		TextView tv_timelineitem_msg_reply_count;
		ImageView iv_timelineitem_msg_approve_pic;
		TextView tv_timelineitem_msg_approve_count;

		LinearLayout ll_timelineitem_comments;
		NoScrollListView nsgv_timelineitem_comments;
		TextView tv_timelineitem_sendcomment;
	}

	/**
	 * Sends the praise toggle to Constant.approveUrl and applies the server's answer to the local
	 * data. "+" adds one and sets isApprove to "1"; "-" subtracts one and sets "2"; the count
	 * never goes below zero. For example, "3" with "+" becomes 4, and "0" with "-" becomes -1 and
	 * is then clamped to 0.
	 */
	class PraiseAsyncTask extends AsyncTask<PraiseSend, Void, PraiseGetBean> {
		AppException e;
		TextView tv_PraiseCount;
		Integer praiseCount = 0;
		Integer position;

		public PraiseAsyncTask(TextView tv, Integer position) {
			tv_PraiseCount = tv;
			this.position = position;
		}

		@Override
		protected PraiseGetBean doInBackground(PraiseSend... params) {
			PraiseGetBean beseBean = null;
			try {
				beseBean = gson.fromJson(
						AppContext.getInstance().netServer(params[0],
								Constant.approveUrl), PraiseGetBean.class);
			} catch (AppException e) {
				// The exception is kept so that onPostExecute, on the UI thread, can show it. A
				// null result without an exception shows nothing.
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}

			return beseBean;
		}

		@Override
		protected void onPostExecute(PraiseGetBean result) {
			super.onPostExecute(result);
			if (result == null) {
				if (e != null)
					e.makeToast(context);
			} else {
				// Notifiy Msg list
				Intent intent = new Intent();
				intent.setAction("com.pridelia.mb.fragments.MsgTimeLineFragment.praise");

				// The new count starts from the stored count, not from the text view, and an empty
				// stored count counts as 0.
				praiseCount = TextUtils.isEmpty(data.get(position)
						.getApproveCount()) ? 0 : Integer.parseInt(data.get(position)
						.getApproveCount());
				boolean isPraise = false;
				// A reply that is neither "+" nor "-" leaves the count unchanged, reports isPraise
				// as false and leaves the praise extra unset in the broadcast.
				if (!TextUtils.isEmpty(result.getIsPraise().trim())
						&& "+".equals(result.getIsPraise().trim())) {
					praiseCount++;
					data.get(position).setIsApprove("1");
					intent.putExtra("praise", 1);
					isPraise = true;
				}
				if (!TextUtils.isEmpty(result.getIsPraise().trim())
						&& "-".equals(result.getIsPraise().trim())) {
					praiseCount--;
					data.get(position).setIsApprove("2");
					intent.putExtra("praise", -1);
					isPraise = false;
				}
				// Keeps an unpraise on a count that was already 0 from showing a negative number.
				if (praiseCount < 0)
					praiseCount = 0;
				data.get(position).setApproveCount("" + praiseCount);
				// The broadcast uses a fixed action and carries +1 or -1 in the "praise" extra, so
				// other screens can adjust their own totals.
				context.sendBroadcast(intent);
				updatePraiseItem(data.get(position).getMsgId(), praiseCount,
						isPraise);
			}
		}
	}

	/**
	 * Asks before downloading an approval attachment. Confirming starts DownloadFileTask;
	 * cancelling releases the applyId so that the next tap can try again.
	 */
	private void downloadfile(final Integer applyId, String fileName,
			String filePath) {
		NewCustomDialog.Builder downFileBuilder = new NewCustomDialog.Builder(
				context);
		downFileBuilder.setTitle("提示");

		downFileBuilder.setMessage("是否确定下载文件?");

		downFileBuilder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(context, "文件开始下载，请稍后",
								Toast.LENGTH_SHORT).show();
						new DownloadFileTask(fileName, applyId)
								.execute(filePath);
					}
				});

		downFileBuilder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// approveIsloading holds Integer objects, so remove(applyId) removes by
						// value and not by index.
						if (applyId != null
								&& approveIsloading.contains(applyId)) {
							approveIsloading.remove(applyId);
						}
					}
				});
		downFileBuilder.create().show();
	}

	/**
	 * Downloads an attachment into the saas/filedownload folder on external storage. On success it
	 * records the local path for the applyId and opens the file.
	 */
	class DownloadFileTask extends AsyncTask<String, Void, Integer> {
		AppException e;
		Integer applyId = null;
		String downLoadFileName;

		public DownloadFileTask(String downLoadFileName, Integer applyId) {
			// The local name is ImageUtils.getTempFileName() followed by the original name. The
			// same string is stored in the database and opened after the download, so both must
			// use this field.
			this.downLoadFileName = ImageUtils.getTempFileName() + downLoadFileName;
			this.applyId = applyId;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// params[0] is the attachment's relative path on the server. The helper's return value
			// selects the outcome in onPostExecute: -1 for failure and 1 for success, while other
			// values do nothing.
			int flag = DoloadFile.downloadFileforapply(context,
					"https://app.example/saas/" + params[0], downLoadFileName,
					"/saas/filedownload/");
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The id is released for every outcome, so a failed download can be retried.
			if (applyId != null && approveIsloading.contains(applyId)) {
				approveIsloading.remove(applyId);
			}
			switch (result) {
			case -1:
				Toast.makeText(context, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "文件成功下载,\n请去/saas/filedownload/文件夹下查看",
						Toast.LENGTH_SHORT).show();
				// Recording the path lets later taps on the same attachment open the local copy
				// through findFilePathByApplyId instead of downloading it again.
				insertFilePath(
						applyId,
						Environment.getExternalStorageDirectory()
								+ File.separator + "saas/filedownload/"
								+ downLoadFileName);

				CallOtherOpeanFile.openFile(
						context,
						new File(Environment.getExternalStorageDirectory()
								+ File.separator + "saas/filedownload/"
								+ downLoadFileName));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a reply. Only after the server reports success is the prepared local record added to
	 * the message's replyList, created if it was null, and the row redrawn.
	 */
	class AddReplyTask extends AsyncTask<AddReplySend, Void, GetInfo> {
		GetInfo baseBean;
		Integer positon;
		AppException e;
		ArrayList<String> oneReply;

		public AddReplyTask(Integer positon, ArrayList<String> oneReply) {
			this.oneReply = oneReply;
			this.positon = positon;
		}

		@Override
		protected GetInfo doInBackground(AddReplySend... params) {

			try {
				baseBean = gson.fromJson(
						AppContext.getInstance().netServer(params[0],
								"https://app.example/saas/moble/addReply.action"),
						GetInfo.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}

			return baseBean;
		}

		@Override
		protected void onPostExecute(GetInfo result) {
			super.onPostExecute(result);
			// A null result, such as a network exception, and a false result both show the failure
			// toast.
			if (result != null && result.getResult()) {
				UIHelper.ToastMessage(context, "评论成功！");
				System.out.println("oneReply.tostrring=" + oneReply.toString());

				// The record is added to the data list, not to the adapter, so it appears when
				// updateSignItem rebinds the row and builds a new comments adapter.
				if (data.get(positon).getReplyList() == null)
					data.get(positon).setReplyList(
							new ArrayList<ArrayList<String>>());
				data.get(positon).getReplyList().add(oneReply);
				updateSignItem(data.get(positon).getMsgId());
			} else
				UIHelper.ToastMessage(context, "评论失败!");
		}
	}

	/**
	 * Sends a message id to the given URL in the background. Its callers set the local read flag
	 * themselves, before the request completes.
	 */
	class DeleteSetReadMsgTask extends
			AsyncTask<DeleteMsgBeanSend, Void, DeleteMsgGetBean> {
		private DeleteMsgGetBean baseBean;
		private AppException e;
		String flag;
		Integer position;
		String url;

		public DeleteSetReadMsgTask(String flag, Integer position, String url) {
			this.position = position;
			this.flag = flag;
			this.url = url;
		}

		@Override
		protected DeleteMsgGetBean doInBackground(DeleteMsgBeanSend... params) {
			try {
				baseBean = gson.fromJson(
						AppContext.getInstance()
								.netServer(params[0], url),
						DeleteMsgGetBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(DeleteMsgGetBean result) {
			super.onPostExecute(result);
			if ("read".equals(flag)) {

			}
		}
	}

	/**
	 * Inserts an (applyId, filepath) row into applyfilelist and returns the new row id. An
	 * exception is printed and -1 is returned, and the database is closed in either case.
	 */
	private long insertFilePath(Integer applyId, String filePath) {
		DBManager dm = DBManager.getInstance(context.getApplicationContext());
		dm.open();
		ContentValues values = new ContentValues();
		values.put("applyId", applyId);
		values.put("filepath", filePath);
		// -1 is returned when insert throws.
		long id = -1;
		try {
			id = dm.insert("applyfilelist", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dm.close();
		}
		return id;
	}

	/**
	 * Looks up the stored download path for an applyId. It returns null when there is no row or
	 * the query fails.
	 */
	private String findFilePathByApplyId(Integer applyId) {
		String path = null;
		DBManager dm = DBManager.getInstance(context.getApplicationContext());
		dm.open();
		try {
			String[] column = { "filepath" };
			Cursor cursor = dm.findById("applyfilelist", "applyId", applyId,
					column);
			// Steps through every matching row and keeps the last one, so when an applyId was
			// recorded more than once the path read last is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				path = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dm.close();
		}
		return path;
	}

	/**
	 * Ids of approval attachments whose open or download is in progress, used to ignore repeated
	 * taps. Entries are added in getView and removed when the file is opened, the dialog is
	 * cancelled or the download task finishes.
	 */
	private ArrayList<Integer> approveIsloading; 
	private Gson gson;
	/**
	 * The list this adapter fills, used by the update methods to find visible child views.
	 */
	private ListView listView;
	/**
	 * Shared across rows. paths holds whatever the most recent click put there.
	 */
	ArrayList<String> paths;

	/**
	 * 填充组织架构
	 */
	private void setPreson() {
		// Shows the organisation tree built in the handler, expanded one level, with the given
		// expand and collapse icons.
		ContactsTreeAdapter ta = new ContactsTreeAdapter(context, node);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,
				R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(1);
		code_list.setAdapter(ta);
	}
	String changeReplyContent, oldChangeReplyContent;
	SelectReceiversDialog selectReceiversDialog;

	/**
	 * Reads the filePath column from every row of user_info and returns the last value read,
	 * trimmed. It returns an empty string when the table is empty or the query fails.
	 */
	private String findphoto(Integer userId) {
		String photo = "";
		DBManager dm = DBManager.getInstance(context.getApplicationContext());
		dm.open();
		try {
			String[] column = { "filePath" };
			Cursor cursor = dm.findAll("user_info", column);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				photo = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dm.close();
		}
		// A null or empty value becomes an empty string, so the caller's isEmpty check leaves the
		// photo out of the reply record.
		if (TextUtils.isEmpty(photo)) {
			photo = "";
		} else {
			photo = photo.trim();
		}
		return photo;
	}

}
