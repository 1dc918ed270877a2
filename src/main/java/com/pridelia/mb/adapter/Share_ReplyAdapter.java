/*
 * Fills list rows with replies, showing each reply's author name, reformatted time, text, avatar,
 * praise count and reply count. Inflated rows are reused through a ViewHolder stored as the view's
 * tag. Tapping the praise area posts the reply's msgId to Constant.approveUrl on a new thread and
 * passes the raw response to the supplied Handler as a receivePraise message. Tapping the reply
 * area opens ShareWriteReply for that reply. The adapter keeps a reference to the caller's list,
 * so what it shows follows that list's contents.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.bean.MsgReply;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.share.ShareWriteReply;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Share_ReplyAdapter extends BaseAdapter {
	private ArrayList<MsgReply> data;
	private Context context;
	private ImageLoader loader;
	private Handler handler;
	public static final String TAG =Share_ReplyAdapter.class.getName();
	/**
	 * Value of Message.what for praise results: arg1 is the row position, arg2 the praise count
	 * read on the worker thread after the post returns, and obj the response string.
	 */
	public static final int receivePraise=1001;
	/**
	 * Parses reply times that use a literal T between date and time; dateFormat2 then re-renders
	 * them as date plus hours and minutes, dropping the seconds.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	class ViewHolder {
		public ImageView repylyPhoto;// 评论人头像
		public TextView replyName;// 评论人的名字
		public TextView replyTime;// 评论时间
		public TextView replyContent;// 评论内容
		public TextView replyCount;// 评论按钮下一级评论回复数
		public TextView praiseCount;// 赞的数量
		public ImageView share_reply_praiseimg;
		public LinearLayout replyRelpy;// 评论
		public LinearLayout replyPraise;// 赞
	}

	public Share_ReplyAdapter(Context context, ArrayList<MsgReply> data,
			ImageLoader loader, Handler handler) {
		super();
		this.context = context;
		this.data = data;
		this.loader = loader;
		this.handler = handler;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row pays for inflation and findViewById; a recycled row gets its cached views
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.share_reply_item, null);
			holder.share_reply_praiseimg = (ImageView) convertView
					.findViewById(R.id.share_reply_praiseimg);
			holder.repylyPhoto = (ImageView) convertView
					.findViewById(R.id.share_reply_userPhoto);
			holder.replyName = (TextView) convertView
					.findViewById(R.id.share_reply_username);
			holder.replyTime = (TextView) convertView
					.findViewById(R.id.share_reply_time);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.share_replycontent);
			holder.replyPraise = (LinearLayout) convertView
					.findViewById(R.id.share_reply_approve);
			holder.replyRelpy = (LinearLayout) convertView
					.findViewById(R.id.share_reply_reply);
			holder.replyCount = (TextView) convertView
					.findViewById(R.id.share_reply_reply_count);
			holder.praiseCount = (TextView) convertView
					.findViewById(R.id.share_reply_praise_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.replyName.setText(data.get(position).getName());
		// An empty time and a time that fails to parse both leave the time text blank instead of
		// failing the row.
		try {
			if (!TextUtils.isEmpty(data.get(position).getReply_time())) {
				Date date = dateFormat1
						.parse(data.get(position).getReply_time());
				holder.replyTime.setText(dateFormat2.format(date));
			} else {
				holder.replyTime.setText("");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			holder.replyTime.setText("");
		}
		holder.replyContent.setText(data.get(position).getReply_content());
		// The literal text "null", in any surrounding whitespace, counts as having no photo and
		// shows the bundled default avatar.
		if (TextUtils.isEmpty(data.get(position).getPhoto())
				|| "null".equals(data.get(position).getPhoto().trim())) {
			holder.repylyPhoto.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_photo));
		} else {
			loader.loadImage(data.get(position).getPhoto().trim(),
					holder.repylyPhoto);
		}
		int praCount=data.get(position).getOneMsgApproveCount();
		// A negative count is shown as zero. The filled icon appears whenever anyone has praised
		// the reply, not only the current user.
		if(praCount<0 ){
			praCount=0;
		}
		holder.praiseCount.setText(praCount+"");
		if(praCount>0){
			holder.share_reply_praiseimg.setImageResource(R.drawable.zan_yes);
		}else{
			holder.share_reply_praiseimg.setImageResource(R.drawable.zan_no);
		}
		holder.replyCount.setText(data.get(position).getOneMsgReplyCount() + "");
		// Listeners are set on every bind so a recycled row never keeps the listener and position
		// of the reply it showed before.
		holder.replyPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络不可用，请设置网络", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The network post runs off the UI thread; its result reaches the UI only
					// through the handler. The list is read again on this thread when it runs, not
					// captured at click time.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MyPost post = new MyPost();
							Map<String, String> params = new HashMap<String, String>();
							Log.i(TAG, "点赞传入的msgId="+data.get(position).getMsg_id() );
							params.put("msgId", data.get(position).getMsg_id()
									+ "");
							String jsonStr = post.doPost(Constant.approveUrl,
									params, context);
							Message msg = Message.obtain();
							Log.i(TAG, "点赞传出的结果="+jsonStr);
							msg.what = receivePraise;
							msg.arg1 = position;
							// The adapter does not change the stored count itself; updating it
							// from the response is left to whoever handles the message.
							msg.arg2=data.get(position).getOneMsgApproveCount();
							msg.obj = jsonStr;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		holder.replyRelpy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareWriteReply.class);
				intent.putExtra("msgId", data.get(position).getMsg_id());
				Log.i(TAG, "传到writereply的replyTags="+data.get(position).getUserId() );
				// The reply author's user id is sent as a string, while msgId is put with its own
				// type.
				intent.putExtra("replyTags",
						data.get(position).getUserId() + "");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
