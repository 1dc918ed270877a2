/*
 * Renders a mixed list of WorkBenchApplyItem rows in one layout. Label items show only their date
 * text. The others show the applicant's photo, name, department, time, application type, content
 * and a state text. Each getView call sets which half of the layout is visible, so rows of either
 * kind can reuse each other's views.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelia.mb.bean.WorkBenchApplyItem;
import com.pridelia.mb.utils.MyImageLoader;
import com.saas.mainpage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 我的工作列表：日期标签行和审批行（申请人、部门、时间、类型、内容、状态）
 */
public class WorkBenchApplyAdapter extends BaseAdapter {
	private ArrayList<WorkBenchApplyItem> items;
	private Context context;
	/**
	 * Parses the server's timestamp so its time part can be shown; a value whose time part is
	 * 08:30:05 becomes 08:30 through dateFormatTime.
	 */
	private SimpleDateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");

	public WorkBenchApplyAdapter(ArrayList<WorkBenchApplyItem> items, Context context, String pageFlag) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the list supplies the layout params when the row is
			// attached.
			convertView = LayoutInflater.from(context).inflate(R.layout.workbenchapplyitem, null);
		}
		WorkBenchApplyItem item = items.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_label);
		View content = convertView.findViewById(R.id.ll_workbenchapplyitem_content);
		// Both visibilities are set on every call, because convertView may come from a row of the
		// other kind.
		label.setVisibility(item.isLabel() ? View.VISIBLE : View.GONE);
		content.setVisibility(item.isLabel() ? View.GONE : View.VISIBLE);
		if (item.isLabel()) {
			label.setText(item.getShowTimeLabel());
			return convertView;
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.iv_workbenchapplyitem_photo);
		// Reset to the default first, so a recycled row does not show the previous applicant's
		// photo; with no photo path the default stays.
		photo.setImageResource(R.drawable.default_photo);
		if (!TextUtils.isEmpty(item.getPhotoImg())) {
			// The stored photo value is a path relative to the server's base address.
			MyImageLoader.getInstance().loadImage("http://saas-app.example/saas/" + item.getPhotoImg(), photo, true);
		}
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_orgname)).setText(item.getOrgName());
		String time = "";
		// A missing or unparsable datetime leaves the time text empty instead of failing the row.
		try {
			time = dateFormatTime.format(dateFormatIso.parse(item.getDatetime()));
		} catch (Exception e) {
		}
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_time)).setText(time);
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_appname)).setText(item.getAppName());
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_content)).setText(item.getApplyContent());
		// State 0 shows in approval and 1 shows refused; any other value is shown as agreed.
		String state = item.getApprovalstate() == 0 ? "审批中" : item.getApprovalstate() == 1 ? "已拒绝" : "已同意";
		// A gdstate of 1 adds the archived mark, so state 2 with gdstate 1 reads agreed ·
		// archived.
		if (item.getGdstate() == 1) {
			state = state + " · 已归档";
		}
		((TextView) convertView.findViewById(R.id.tv_workbenchapplyitem_state)).setText(state);
		return convertView;
	}
}
