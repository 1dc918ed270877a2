/*
 * Fills a list of approval steps, one row per MsgApprover, with the approver's name, a localized
 * state label and, for decided steps only, the approval time reformatted for display. getView
 * reuses rows through the ViewHolder stored as the view's tag. Every branch writes each of the
 * three text views, so a recycled row never keeps text from the item it showed before. The
 * constructor keeps the caller's list as is, so getCount and getItem reflect whatever that list
 * holds when the list view asks.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelia.mb.bean.msg.MsgApprover;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MsgTimeLineApplyStatusAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MsgApprover> data;
	public MsgTimeLineApplyStatusAdapter(Context context, ArrayList<MsgApprover> data) {
		this.context = context;
		this.data = data;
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

	/**
	 * dateFormat1 reads the timestamp form with a literal T, and dateFormat2 re-renders it as
	 * month, day and time of day; both use the default locale and time zone, so a value ending
	 * T14:05:09 ends in 14:05:09 on screen.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日HH:mm:ss");
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the three views only for a fresh row; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_applyapprovestate_item, null);
			holder.tv_msg_applyapprovestate_item_approver = (TextView)convertView.findViewById(R.id.tv_msg_applyapprovestate_item_approver);
			holder.tv_msg_applyapprovestate_item_approvestate = (TextView)convertView.findViewById(R.id.tv_msg_applyapprovestate_item_approvestate);
			holder.tv_msg_applyapprovestate_item_approvetime = (TextView)convertView.findViewById(R.id.tv_msg_applyapprovestate_item_approvetime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (!TextUtils.isEmpty(data.get(position).getName())) {
			holder.tv_msg_applyapprovestate_item_approver.setText(data.get(position).getName());
		}else{
			holder.tv_msg_applyapprovestate_item_approver.setText("");
		}
		
		//审批状态：0原始，1拒绝，2同意，3转交
		if (!TextUtils.isEmpty(data.get(position).getState())) {
			// The state string must hold an integer. Codes 1 to 3 are decided steps and show a
			// time, 0 shows the pending label with no time, and any other number blanks both the
			// state and the time.
			Integer state = Integer.parseInt(data.get(position).getState());
			boolean isShowTime = false;
			switch (state) {
			case 0:
				isShowTime = false;
				holder.tv_msg_applyapprovestate_item_approvestate.setText(context.getResources().getString(R.string.approving));
				break;
			case 1:
				isShowTime = true;
				holder.tv_msg_applyapprovestate_item_approvestate.setText(context.getResources().getString(R.string.has_been_rejected));
				break;
			case 2:
				isShowTime = true;
				holder.tv_msg_applyapprovestate_item_approvestate.setText(context.getResources().getString(R.string.has_been_agreed));
				break;
			case 3:
				isShowTime = true;
				holder.tv_msg_applyapprovestate_item_approvestate.setText(context.getResources().getString(R.string.has_been_delivered));
				break;
			default:
				holder.tv_msg_applyapprovestate_item_approvestate.setText("");
				
				break;
			}   
			if (isShowTime) {
				if (!TextUtils.isEmpty(data.get(position).getApprodate())) {
					try {
						// A timestamp that does not match dateFormat1 falls into the catch and
						// leaves the time blank instead of failing the row.
						holder.tv_msg_applyapprovestate_item_approvetime.setText(dateFormat2.format(dateFormat1.parse(data.get(position).getApprodate())));
					} catch (ParseException e) {
						e.printStackTrace();
						holder.tv_msg_applyapprovestate_item_approvetime.setText("");
					}
				}else{
					holder.tv_msg_applyapprovestate_item_approvetime.setText("");
				}
			}else{
				holder.tv_msg_applyapprovestate_item_approvetime.setText("");
			}
		}else{
			// With no state at all, both the state and the time are cleared, the same as for an
			// unknown code.
			holder.tv_msg_applyapprovestate_item_approvestate.setText("");
			holder.tv_msg_applyapprovestate_item_approvetime.setText("");
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_msg_applyapprovestate_item_approver,tv_msg_applyapprovestate_item_approvestate,tv_msg_applyapprovestate_item_approvetime;
	}
}
