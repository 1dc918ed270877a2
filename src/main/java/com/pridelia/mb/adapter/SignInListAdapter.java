/*
 * Shows sign-in records, one row per SignInItem with date, weekday, result, address and a picture
 * fetched through MyImageLoader. Row views are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.utils.MyImageLoader;
import com.saas.mainpage.R;

import java.util.ArrayList;

public class SignInListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SignInItem> data;
	/**
	 * Shared loader instance, obtained once per adapter.
	 */
	private MyImageLoader loader;
	public SignInListAdapter(Context context,ArrayList<SignInItem> data){
		this.context=context;
		this.data=data;
		loader=MyImageLoader.getInstance();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only when no recycled view is given; recycled rows
		// reuse the holder from the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.signinitem, null);
			holder=new ViewHolder();
			holder.date=(TextView) convertView.findViewById(R.id.tv_signinitem_date);
			holder.week=(TextView) convertView.findViewById(R.id.tv_signinitem_week);
			holder.result=(TextView) convertView.findViewById(R.id.tv_signinitem_result);
			holder.siteInfo=(TextView) convertView.findViewById(R.id.tv_signinitem_siteinfo);
			holder.sitePic=(ImageView) convertView.findViewById(R.id.iv_signinitem_sitepic);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		SignInItem item=data.get(position);
		// Each field is written when it is non-null. A recycled row is cleared for any field that
		// is null.
		if(item.getSignTime()!=null){
			holder.date.setText(item.getSignTime());
		}else{
			holder.date.setText("");
		}
		if(item.getWeekDays()!=null){
			holder.week.setText(item.getWeekDays());
		}else{
			holder.week.setText("");
		}
		if(item.getSiteInfo()!=null){
			holder.siteInfo.setText(item.getSiteInfo());
		}else{
			holder.siteInfo.setText("");
		}
		if(item.getResultInfo()!=null){
			holder.result.setText(item.getResultInfo());
		}else{
			holder.result.setText("");
		}
		// A null URL clears the picture, so a recycled row does not keep the previous record's
		// image.
		if(item.getImgUrl()!=null){
			loader.loadImage(item.getImgUrl(), holder.sitePic, true);
		}else{
			holder.sitePic.setImageDrawable(null);
		}
		return convertView;
	}
	class ViewHolder{
		TextView date,week,siteInfo,result;
		ImageView sitePic;
	}
}
