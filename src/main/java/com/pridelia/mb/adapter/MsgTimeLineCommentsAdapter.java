/*
 * Shows comments as name-and-text rows, where each item is a list of strings whose index 1 is the
 * commenter's name and index 2 the comment text. getView reuses rows through a ViewHolder kept in
 * the view's tag. It first blanks both views and then fills only the fields the row actually has,
 * so recycled rows never show stale text.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelia.mb.utils.MyImageLoader;
import com.google.gson.Gson;
import com.saas.mainpage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MsgTimeLineCommentsAdapter extends BaseAdapter {
	Context context;
	/**
	 * Each inner list is one comment; index 0 is not read by this adapter.
	 */
	ArrayList<ArrayList<String>> data; 
	private MyImageLoader loader;
	private Gson gson;
	
	public MsgTimeLineCommentsAdapter(Context context, ArrayList<ArrayList<String>> data) {
		this.context = context;
		this.data = data;
		this.loader = MyImageLoader.getInstance();
		this.gson = new Gson();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd HH:mm");
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null ) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_timelinecommentsadapter_item, null);
			holder.tv_msg_timelinecommentsadapter_item_content = (TextView)convertView.findViewById(R.id.tv_msg_timelinecommentsadapter_item_content);
			holder.tv_msg_timelinecommentsadapter_item_name = (TextView)convertView.findViewById(R.id.tv_msg_timelinecommentsadapter_item_name);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		// Clear both views first because the view may be recycled; the checks below only ever set
		// text and never clear it.
		holder.tv_msg_timelinecommentsadapter_item_name.setText("");
		holder.tv_msg_timelinecommentsadapter_item_content.setText("");
		// A null or empty row leaves both views blank. The size checks keep get(1) and get(2) from throwing
		// IndexOutOfBoundsException on short rows.
		if (data.get(position) != null && data.get(position).size() > 0) {
			if (data.get(position).size() > 1) {
				if (!TextUtils.isEmpty(data.get(position).get(1))) {
					// A colon is appended so the name reads as a label before the content; a name
					// X shows as X:
					holder.tv_msg_timelinecommentsadapter_item_name.setText(data.get(position).get(1)+":");
				}
			}
			if (data.get(position).size() > 2) {
				if (!TextUtils.isEmpty(data.get(position).get(2))) {
					holder.tv_msg_timelinecommentsadapter_item_content.setText(data.get(position).get(2));
				}
			}
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView tv_msg_timelinecommentsadapter_item_name,tv_msg_timelinecommentsadapter_item_content; 
		
	}
}
