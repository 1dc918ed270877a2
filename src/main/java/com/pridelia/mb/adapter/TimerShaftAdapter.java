/*
 * Binds a list of timeline entries to the rows of a list view, and reuses inflated rows through a
 * holder stored in each row's tag. getView chooses the row text by the entry's type: 0 gives an
 * application line, 1 a copy-to line, and 2 an approval line whose state sets the status text and
 * whether the reply box is shown. Every date is parsed and re-printed as yyyy-MM-dd and appended
 * after two spaces. The avatar is loaded through MyImageLoader from a server prefix plus the
 * entry's photo path, or set to a default drawable when the path is null.
 */
package com.pridelia.mb.adapter;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.bean.TimeShaftItem;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.view.circularimage.CircularImage;
import com.saas.mainpage.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 时间轴的适配器
 */
public class TimerShaftAdapter extends BaseAdapter {
	private String TAG=TimerShaftAdapter.class.getName();

	private ArrayList<TimeShaftItem> dataSource;
	private Context context;
	private MyImageLoader imgLoader;
	private ImageLoader loader;

	/**
	 * The context's application context is cast to Application, so it must be one; the image
	 * loader comes from a shared singleton rather than a new instance.
	 */
	public TimerShaftAdapter(Context context, ArrayList<TimeShaftItem> dataSource) {
		super();
		this.context = context;
		this.dataSource = dataSource;
    	imgLoader=MyImageLoader.getInstance();
    	loader=new ImageLoader((Application) context.getApplicationContext());

	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when the list is reordered.
		return position;
	}
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated, not on
	 * every recycle.
	 */
	static class ViewHolder {
		CircularImage phtoto;
		TextView stateInfo;
		LinearLayout  ll_timershaftitem_replycontent;
		TextView tv_timershaftitem_replycontenttext;
		TextView tv_timershaftitem_replycontent;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;

		if (convertView==null) {
			Log.i(TAG, "生成Viewholder");
			convertView = LayoutInflater.from(context).inflate(R.layout.timershaftitem, null);
			viewholder = new ViewHolder();
			viewholder.phtoto=(CircularImage) convertView.findViewById(R.id.userphoto);
			viewholder.stateInfo=(TextView)convertView.findViewById(R.id.timershaftinfo);
			viewholder.ll_timershaftitem_replycontent=(LinearLayout) convertView.findViewById(R.id.ll_timershaftitem_replycontent);
			viewholder.tv_timershaftitem_replycontenttext=(TextView) convertView.findViewById(R.id.tv_timershaftitem_replycontenttext);
			viewholder.tv_timershaftitem_replycontent=(TextView) convertView.findViewById(R.id.tv_timershaftitem_replycontent);
			
			// Storing the holder in the tag is what lets the else branch below recover it from a
			// recycled row.
			convertView.setTag(viewholder);
		} else {
			viewholder=(ViewHolder) convertView.getTag();
		}

		TimeShaftItem timeShaftItem=	dataSource.get(position);
		
		Log.i(TAG,"获取的头像地址="+timeShaftItem.getPhotoPath()+"人="+timeShaftItem.getDeleName()+ "position="+position);
		// The tag is rewritten on every bind, so a recycled avatar view always carries the path of
		// the entry it now shows.
		viewholder.phtoto.setTag(timeShaftItem.getPhotoPath());
		if (timeShaftItem.getPhotoPath()!=null) {
			imgLoader.loadImage("http://appserver.example/saas/"+ timeShaftItem.getPhotoPath(), viewholder.phtoto,  true);
		} else {
			viewholder.phtoto.setImageResource(R.drawable.default_photo);
		}
		// The same format parses and re-prints the time, and parse reads only a leading
		// yyyy-MM-dd, so any time-of-day part of the stored string is dropped from the row.
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date1=null;
		String result= null;
		// For approval entries, state 0 (pending) hides the reply box, while states 1 (refused)
		// and 2 (agreed) show it with the reply text, or "无" when the reply is null or empty.
		if(timeShaftItem.getType()==2){
			if(timeShaftItem.getState()==0){
				// Hidden explicitly because a recycled row may still have the box visible from an
				// earlier approval entry.
				viewholder.ll_timershaftitem_replycontent.setVisibility(View.GONE);
				
				
				result=new StringBuilder(String.valueOf(timeShaftItem.getDeleName()))
                       .append(" ").append("正在审批中").append("  ").toString();
				
			}else if(timeShaftItem.getState()==1){
				result=new StringBuilder(String.valueOf(timeShaftItem.getDeleName()))
						.append(" ").append("拒绝审批").append("  ").toString();
				

				viewholder.ll_timershaftitem_replycontent.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(timeShaftItem.getReplyContent())){
					viewholder.tv_timershaftitem_replycontent.setText(timeShaftItem.getReplyContent());	
				}else{
					viewholder.tv_timershaftitem_replycontent.setText("无");
				}
			}else if(timeShaftItem.getState()==2){
				result=new StringBuilder(String.valueOf(timeShaftItem.getDeleName()))
						.append(" ").append("同意审批").append(" ").toString();
				viewholder.ll_timershaftitem_replycontent.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(timeShaftItem.getReplyContent())){
					viewholder.tv_timershaftitem_replycontent.setText(timeShaftItem.getReplyContent());	
				}else{
					viewholder.tv_timershaftitem_replycontent.setText("无");
				}
			}
			
			// If parsing fails, date1 stays null and the line ends in blank spacing instead of a
			// date; with no time string at all, the status text is used unchanged.
			if(timeShaftItem.getTimeStr()!=null){
				try {
					date1 = format1.parse(timeShaftItem.getTimeStr());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Example: name "Li" pending gives "Li 正在审批中  ", then two more spaces and the date
				// are appended.
				result=new StringBuilder(String.valueOf(result)).append("  ")
						.append(date1==null?"":format1.format(date1)).toString();
				
			}
			viewholder.stateInfo.setText(result);

		}else if(timeShaftItem.getType()==1){
			viewholder.ll_timershaftitem_replycontent.setVisibility(View.GONE);
			// Builds "<sender>抄送给<receiver>"; a null name or receiver is printed as "null" by
			// string concatenation.
			result= timeShaftItem.getDeleName()+"抄送给"+timeShaftItem.getReceiver();
			String time=null;
			if(timeShaftItem.getTimeStr()!=null){
				time=timeShaftItem.getTimeStr();
			}else{
				// An entry without its own time borrows the first entry's time; if that is null
				// too, the current date is used.
				time=dataSource.get(0).getTimeStr();
			}
			try {		
				date1 = time==null?new Date():format1.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			result=new StringBuilder(String.valueOf(result)).append("  ")
					.append(date1==null?"":format1.format(date1)).toString();
			viewholder.stateInfo.setText(result);
		}else if(timeShaftItem.getType()==0){	
			viewholder.ll_timershaftitem_replycontent.setVisibility(View.GONE);
			// Builds "<name>的<typeName>申请"; a null time leaves the date part empty rather than
			// substituting another date.
			result= timeShaftItem.getDeleName()+"的"+timeShaftItem.getTypeName()+"申请";
			Log.i(TAG,"-----创建时间="+ timeShaftItem.getTimeStr());
			try {
				date1 = timeShaftItem.getTimeStr()==null?null:format1.parse(timeShaftItem.getTimeStr());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			result=new StringBuilder(String.valueOf(result)).append("  ")
					.append(date1==null?"":format1.format(date1)).toString();
			viewholder.stateInfo.setText(result);
		}

		return convertView;
	}


}
