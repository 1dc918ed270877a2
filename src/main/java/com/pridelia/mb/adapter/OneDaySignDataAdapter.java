/*
 * Renders one day's clock-in records, one row per SignInItem, each with the expected time, the
 * actual sign time, the site, a remark, a picture grid and a colored status line. Items flagged as
 * having data show the time, site, remark and grid blocks and get a fresh grid adapter plus a
 * click handler; other items hide those blocks and clear their text. The header, expected time,
 * work-type label and status are then set for every item regardless of that flag, overwriting what
 * the first branch wrote. Grid clicks go to the location detail screen or to the image viewer,
 * depending on the cell.
 */
package com.pridelia.mb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.NoScrollGridView;
import com.pridelia.mb.view.imageshow.ImageShowActivity;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OneDaySignDataAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept as is, so changes to it show on the next refresh; getView also
	 * changes items by clearing each one's picture list.
	 */
	ArrayList<SignInItem> data;
	private MyImageLoader loader;

	public OneDaySignDataAdapter(Context context, ArrayList<SignInItem> data) {
		this.context = context;
		this.data = data;
		this.loader = MyImageLoader.getInstance();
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

	/**
	 * dateFormat1 parses the stored sign time and dateFormat2 keeps only the time of day for
	 * display; both use the default locale and time zone.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Find every child view once per inflated row and keep them in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.onesigneddataitem, null);
			holder.nsgv_onesigneddataitem_pics = (NoScrollGridView) convertView
					.findViewById(R.id.nsgv_onesigneddataitem_pics);
			holder.tv_onesigneddataitem_info = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_info);
			holder.tv_onesigneddataitem_sigindate_time = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_sigindate_time);
			holder.tv_onesigneddataitem_siginsite_info = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_siginsite_info);
			holder.tv_onesigneddataitem_siginremark_info = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_siginremark_info);
			holder.tv_onesigneddataitem_siginstate = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_siginstate);
			holder.tv_onesigneddataitem_shouldsigindate_time = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_shouldsigindate_time);
			holder.tv_onesigneddataitem_shouldsigindatetext = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_shouldsigindatetext);
			holder.tv_onesigneddataitem_sigindatetext = (TextView) convertView.findViewById(R.id.tv_onesigneddataitem_sigindatetext);

			holder.ll_onesigneddataitem_shouldsigindate = (LinearLayout) convertView.findViewById(R.id.ll_onesigneddataitem_shouldsigindate);
			holder.ll_onesigneddataitem_sigindate = (LinearLayout) convertView.findViewById(R.id.ll_onesigneddataitem_sigindate);
			holder.ll_onesigneddataitem_siginsite = (LinearLayout) convertView.findViewById(R.id.ll_onesigneddataitem_siginsite);
			holder.ll_onesigneddataitem_siginreamark = (LinearLayout) convertView.findViewById(R.id.ll_onesigneddataitem_siginreamark);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may arrive hidden or shown
		// from its previous item.
		if (data.get(position).isHasData()) {// 有数据
			holder.ll_onesigneddataitem_sigindate.setVisibility(View.VISIBLE);
			holder.nsgv_onesigneddataitem_pics.setVisibility(View.VISIBLE);
			holder.ll_onesigneddataitem_siginsite.setVisibility(View.VISIBLE);
			holder.ll_onesigneddataitem_siginreamark.setVisibility(View.VISIBLE);

			if (data.get(position).getNormalTime() != null) {
				holder.tv_onesigneddataitem_shouldsigindate_time.setText(data.get(position).getNormalTime());
			} else {
				holder.tv_onesigneddataitem_shouldsigindate_time.setText("");
			}

			if (data.get(position).getWorkType() != null) {
				// The work type is put in front of the fixed time suffix; with no type, only the
				// suffix shows.
				holder.tv_onesigneddataitem_shouldsigindatetext.setText(data.get(position).getWorkType() + "时间：");
			} else {
				holder.tv_onesigneddataitem_shouldsigindatetext.setText("时间：");
			}

			if (data.get(position).getSignType() != null) {
				holder.tv_onesigneddataitem_sigindatetext.setText(data.get(position).getSignType() + "时间：");
			} else {
				holder.tv_onesigneddataitem_sigindatetext.setText("时间：");
			}

			String temp = "";
			// A null or empty sign time shows blank. When parsing fails, temp stays empty, so the
			// view is also blank rather than showing the raw string.
			if (data.get(position).getSignTime() != null && data.get(position).getSignTime().length() > 0) {
				try {
					temp = dateFormat2.format(dateFormat1.parse(data.get(position).getSignTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.tv_onesigneddataitem_sigindate_time.setText(temp);
			} else {
				holder.tv_onesigneddataitem_sigindate_time.setText("");
			}

			if (data.get(position).getSiteInfo() != null && data.get(position).getSiteInfo().length() > 0) {
				holder.tv_onesigneddataitem_siginsite_info.setText(data.get(position).getSiteInfo());
			} else {
				holder.tv_onesigneddataitem_siginsite_info.setText("");
			}

			if (data.get(position).getReMark() != null && data.get(position).getReMark().length() > 0) {
				holder.tv_onesigneddataitem_siginremark_info.setText(data.get(position).getReMark());
			} else {
				// A missing remark shows the placeholder 无 instead of blank, unlike the site and
				// time fields.
				holder.tv_onesigneddataitem_siginremark_info.setText("无");
			}

			// The item's picture list is emptied before it is handed to the grid adapter, so each
			// bind starts the grid from an empty list rather than one that grew on earlier binds.
			data.get(position).getPics().clear();
			
			if (data.get(position).getImgUrl() != null) {
				data.get(position).setImgUrl(data.get(position).getImgUrl());
			}
			
			// A new grid adapter is built on every bind and given the map drawable as a bitmap;
			// the cast requires the context to be an Activity, or it throws ClassCastException.
			SignIn_show_GridAdapter adapter = new SignIn_show_GridAdapter(context, data.get(position).getPics(),
					((Activity) context).getApplication(),
					BitmapFactory.decodeResource(context.getResources(), R.drawable.msg_map));
			holder.nsgv_onesigneddataitem_pics.setAdapter(adapter);

			// the grid's click position must not be used to index the row data
			final int itemPosition = position;
			// The listener's own position parameter is the grid cell, while itemPosition, captured
			// from the outer call, picks the SignInItem.
			holder.nsgv_onesigneddataitem_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Cell 0 opens the location detail screen; any other cell opens the image
					// viewer at position - 1, so tapping cell 2 asks for image index 1.
					if (position == 0) {
						Intent intent = new Intent(context, CheckWorkDetailActivity.class);
						Bundle bundle = new Bundle();
						// When the site text equals SignAdapter.locationFailure, only a toast is
						// shown and no screen starts.
						if (SignAdapter.locationFailure.equals(data.get(itemPosition).getSiteInfo())) {
							
							UIHelper.ToastMessage(context, R.string.locationerror);
						} else {
							// Coordinates are passed as strings, locx from getDimensionality and
							// locy from getLongitude; both must be non-null because toString is
							// called on them.
							bundle.putCharSequence("locx",
									data.get(itemPosition).getDimensionality().toString());
							bundle.putCharSequence("locy",
									data.get(itemPosition).getLongitude().toString());
							bundle.putCharSequence("poi_result",
									data.get(itemPosition).getSiteInfo());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context, ImageShowActivity.class);
						intent.putExtra("imgPosition", position - 1);
						ArrayList<String> infos = new ArrayList<String>();
						// The viewer gets a one-element list holding the item's image URL.
						infos.add(data.get(itemPosition).getImgUrl());

						intent.putStringArrayListExtra("infos", infos);
						context.startActivity(intent);
					}

				}

			});
		} else {// 无数据
			// Without data, the four blocks are hidden and their text cleared, so a recycled row
			// shows none of its previous item's values.
			holder.ll_onesigneddataitem_sigindate.setVisibility(View.GONE);
			holder.nsgv_onesigneddataitem_pics.setVisibility(View.GONE);
			holder.ll_onesigneddataitem_siginsite.setVisibility(View.GONE);
			holder.ll_onesigneddataitem_siginreamark.setVisibility(View.GONE);

			holder.tv_onesigneddataitem_sigindate_time.setText("");
			holder.tv_onesigneddataitem_siginsite_info.setText("");
			holder.tv_onesigneddataitem_siginremark_info.setText("");
			holder.tv_onesigneddataitem_sigindatetext.setText("");
		}

		// The fields from here on are set for every item, with or without data. The header puts
		// the sign type before the info suffix, or uses a default label when the type is null.
		if (data.get(position).getSignType() != null) {
			holder.tv_onesigneddataitem_info.setText(data.get(position).getSignType() + "信息");
		} else {
			holder.tv_onesigneddataitem_info.setText("打卡信息");
		}

		if (data.get(position).getNormalTime() != null) {
			// Trim spaces and turn full-width colons into ASCII ones, so a time written as 09：00
			// shows as 09:00.
			holder.tv_onesigneddataitem_shouldsigindate_time
					.setText(data.get(position).getNormalTime().trim().replace("：", ":"));
		} else {
			holder.tv_onesigneddataitem_shouldsigindate_time.setText("");
		}

		if (data.get(position).getWorkType() != null) {
			holder.tv_onesigneddataitem_shouldsigindatetext.setText(data.get(position).getWorkType() + "时间：");
		} else {
			holder.tv_onesigneddataitem_shouldsigindatetext.setText("时间：");
		}

		if (data.get(position).getSignStateInfo() != null) {
			holder.tv_onesigneddataitem_siginstate.setText(data.get(position).getSignStateInfo());

			if (data.get(position).getSignState() != null) {
				// Codes 3 and 5 color the status green; 0, 1, 2, 4 and any other code color it
				// red. A null code leaves the color the row already had.
				switch (data.get(position).getSignState()) {
				case 0:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.red));
					break;
				case 1:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.red));
					break;
				case 2:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.red));
					break;
				case 3:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.green));
					break;
				case 4:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.red));
					break;
				case 5:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.green));
					break;
				default:
					holder.tv_onesigneddataitem_siginstate.setTextColor(context.getResources().getColor(R.color.red));
					break;
				}
			}
		} else {
			// With no status text, the label is cleared and its color is left as it was.
			holder.tv_onesigneddataitem_siginstate.setText("");
		}

		return convertView;
	}

	/**
	 * Holds each row's child views, so getView looks them up only when a row is first inflated.
	 */
	class ViewHolder {
		NoScrollGridView nsgv_onesigneddataitem_pics;

		LinearLayout ll_onesigneddataitem_shouldsigindate;
		LinearLayout ll_onesigneddataitem_sigindate;
		LinearLayout ll_onesigneddataitem_siginsite;
		LinearLayout ll_onesigneddataitem_siginreamark;

		TextView tv_onesigneddataitem_info;
		TextView tv_onesigneddataitem_sigindate_time;
		TextView tv_onesigneddataitem_siginsite_info;
		TextView tv_onesigneddataitem_siginremark_info;
		TextView tv_onesigneddataitem_siginstate;
		TextView tv_onesigneddataitem_shouldsigindate_time;
		TextView tv_onesigneddataitem_shouldsigindatetext;
		TextView tv_onesigneddataitem_sigindatetext;
	}

}
