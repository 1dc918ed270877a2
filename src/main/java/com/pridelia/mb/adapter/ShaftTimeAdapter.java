/*
 * Binds a list of TimeShaftItem records to rows of the shaftitem layout, showing each entry's
 * name, department, photo and a reformatted time. Rows are recycled through a ViewHolder stored as
 * the view's tag, so getView rewrites the text and visibility of the fields on each call instead
 * of relying on the inflated defaults. Type 1 items show a recipient line. Type 2 items show an
 * approval badge and optional reply text, whose colour and visibility depend on the item's state
 * code. Photos go through one shared MyImageLoader, with a bundled default image when an item has
 * no photo path.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.bean.TimeShaftItem;
import com.pridelia.mb.utils.MyImageLoader;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ShaftTimeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list read directly by every adapter method; only the reference is stored, so later
	 * changes to the list appear after notifyDataSetChanged.
	 */
	private ArrayList<TimeShaftItem> items;
	MyImageLoader loader;
	/**
	 * Parses the incoming time string, a date and a time joined by a literal T with no zone, using
	 * the default locale and time zone.
	 */
	SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * The output pattern keeps month, day and time but drops the year. SimpleDateFormat is not
	 * thread-safe, so these shared instances rely on getView running on the UI thread.
	 */
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm:ss");

	public ShaftTimeAdapter(ArrayList<TimeShaftItem> items, Context context) {
		this.context = context;
		this.items = items;
		// One loader instance is obtained here and reused for every row's photo.
		loader = MyImageLoader.getInstance();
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
		// Ids are just positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder saved in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shaftitem, null);
			holder.iv_shaftitem_photo = (ImageView) convertView
					.findViewById(R.id.iv_shaftitem_photo);
			holder.tv_shaftitem_creattime = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_creattime);
			holder.tv_shaftitem_name = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_name);
			holder.tv_shaftitem_receveiver = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_receveiver);

			holder.tv_shaftitem_department = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_department);

			holder.tv_shaftitem_replycontent = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_replycontent);

			holder.ll_shaftitem_copy = (LinearLayout) convertView
					.findViewById(R.id.ll_shaftitem_copy);

			holder.ll_shaftitem_replycontent = (LinearLayout) convertView
					.findViewById(R.id.ll_shaftitem_replycontent);

			holder.tv_shaftitem_copy = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_copy);

			holder.tv_shaftitem_applystate = (TextView) convertView
					.findViewById(R.id.tv_shaftitem_applystate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Because rows are recycled, each branch sets the visibility of the views it uses;
		// otherwise a row last used for a type 1 item would still show its recipient line when
		// reused for a type 2 item.
		if (items.get(position).getType() == 1) {
			holder.ll_shaftitem_copy.setVisibility(View.VISIBLE);
			holder.tv_shaftitem_replycontent.setVisibility(View.GONE);
			holder.ll_shaftitem_replycontent.setVisibility(View.GONE);
			holder.tv_shaftitem_creattime.setVisibility(View.VISIBLE);
			holder.tv_shaftitem_applystate.setVisibility(View.GONE);
			// An empty receiver clears both the label and the name, so a recycled row does not
			// show the previous item's recipient.
			if (!TextUtils.isEmpty(items.get(position).getReceiver())) {
				holder.tv_shaftitem_copy.setText("抄送给");
				holder.tv_shaftitem_receveiver.setText(items.get(position)
						.getReceiver());
			} else {
				holder.tv_shaftitem_copy.setText("");
				holder.tv_shaftitem_receveiver.setText("");
			}
		} else if (items.get(position).getType() == 2) {
			// For type 2 the recipient line starts hidden and is shown again only for state 3
			// below; the reply block is shown only when reply text exists.
			holder.ll_shaftitem_copy.setVisibility(View.GONE);
			holder.tv_shaftitem_applystate.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(items.get(position).getReplyContent())) {
				holder.ll_shaftitem_replycontent.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_replycontent.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_replycontent.setText("回复："+items.get(position)
						.getReplyContent());
			} else {
				holder.ll_shaftitem_replycontent.setVisibility(View.GONE);
				holder.tv_shaftitem_replycontent.setVisibility(View.GONE);
				holder.tv_shaftitem_replycontent.setText("");
			}
			// State codes select a label and a badge drawable: 0 orange, 1 red, 2 blue, and 3 blue
			// with the takeover name placed in the recipient line.
			if (items.get(position).getState() == 0) {
				holder.tv_shaftitem_applystate.setText("审批中");
				holder.tv_shaftitem_applystate
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.applystateorangeetshape));
				// While the state is 0, the reply text and the time are hidden even if reply text
				// was set above.
				holder.tv_shaftitem_replycontent.setVisibility(View.GONE);
				holder.tv_shaftitem_creattime.setVisibility(View.GONE);
			} else if (items.get(position).getState() == 2) {
				holder.tv_shaftitem_applystate.setText("已同意");
				holder.tv_shaftitem_applystate
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.applystateblueetshape));
				holder.tv_shaftitem_creattime.setVisibility(View.VISIBLE);
				// Making the reply TextView visible does not show it when its container was set to
				// GONE above because the reply text was empty.
				holder.tv_shaftitem_replycontent.setVisibility(View.VISIBLE);
			} else if (items.get(position).getState() == 1) {
				holder.tv_shaftitem_applystate.setText("已驳回");
				holder.tv_shaftitem_applystate
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.applystateredetshape));
				holder.tv_shaftitem_creattime.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_replycontent.setVisibility(View.VISIBLE);
			} else if (items.get(position).getState() == 3) {
				holder.tv_shaftitem_applystate.setText("已转交");
				// The recipient line is reused to show the person the entry was handed over to.
				holder.tv_shaftitem_copy.setText("转交给");
				holder.tv_shaftitem_receveiver.setText(items.get(position)
						.getTakeovername());
				holder.tv_shaftitem_applystate
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.applystateblueetshape));
				holder.tv_shaftitem_receveiver.setText(items.get(position)
						.getTakeovername());
				holder.ll_shaftitem_copy.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_receveiver.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_creattime.setVisibility(View.VISIBLE);
				holder.tv_shaftitem_replycontent.setVisibility(View.VISIBLE);
			}
		}
		// Name and department are rewritten on every bind, and empty values are cleared, so
		// recycled rows never keep old text.
		if (!TextUtils.isEmpty(items.get(position).getDeleName())) {
			holder.tv_shaftitem_name.setText(items.get(position).getDeleName());
		} else {
			holder.tv_shaftitem_name.setText("");
		}
		if (!TextUtils.isEmpty(items.get(position).getOrgName())) {
			holder.tv_shaftitem_department.setText(items.get(position)
					.getOrgName());
		} else {
			holder.tv_shaftitem_department.setText("");
		}

		// The image URL is a fixed server prefix followed by the item's relative photo path.
		if (!TextUtils.isEmpty(items.get(position).getPhotoPath())) {
			loader.loadImage(
					"http://app.example/saas/" + items.get(position).getPhotoPath(),
					holder.iv_shaftitem_photo, true);
		} else {

			// With no path, the tag is reset and the bundled default_photo is decoded and shown,
			// replacing any image left on a recycled row.
			holder.iv_shaftitem_photo.setTag("");
			holder.iv_shaftitem_photo.setImageBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.default_photo));
		}
		// If parsing fails, the exception is logged and the field is cleared.
		if (!TextUtils.isEmpty(items.get(position).getTimeStr())) {
			// A string in the yyyy-MM-dd'T'HH:mm:ss form is parsed and printed again as month and
			// day followed by the same hours, minutes and seconds, so the year is dropped.
			try {
				holder.tv_shaftitem_creattime
						.setText(dateFormat2.format(dateFormat1.parse(items
								.get(position).getTimeStr())));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.tv_shaftitem_creattime.setText("");
			}
		} else {
			holder.tv_shaftitem_creattime.setText("");
		}
		return convertView;
	}

	/**
	 * Caches a row's child views; one instance is created for each inflated row and stored as that
	 * row's tag.
	 */
	class ViewHolder {
		ImageView iv_shaftitem_photo;
		TextView tv_shaftitem_creattime;
		TextView tv_shaftitem_name;
		TextView tv_shaftitem_department;
		TextView tv_shaftitem_receveiver;
		TextView tv_shaftitem_replycontent;
		TextView tv_shaftitem_applystate;
		TextView tv_shaftitem_copy;

		LinearLayout ll_shaftitem_copy, ll_shaftitem_replycontent;
	}
}
