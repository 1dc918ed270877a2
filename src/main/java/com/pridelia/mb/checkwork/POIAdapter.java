/*
 * Feeds a ListView from a list of maps, with one row per map showing that map's "address" value.
 * Rows are inflated once and then reused through the ViewHolder stored in each view's tag.
 */
package com.pridelia.mb.checkwork;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.saas.mainpage.R;

import java.util.List;
import java.util.Map;

public class POIAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	public POIAdapter(Context context, List<Map<String, Object>> m){
		mInflater = LayoutInflater.from(context);
		mData=m;
	}
	public int getCount() {
		// Logs the size each time the list asks for the count.
		Log.i("POIAdapter_size", mData.size()+"");
		return mData.size();
	}
	public Object getItem(int position) {
		return mData.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.poi_item, null);
			holder.poi_result=(TextView) convertView.findViewById(R.id.poi_result);
			holder.poi_select=(CheckBox) convertView.findViewById(R.id.poi_select);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Each map must have an "address" entry, because toString is called on it directly.
		holder.poi_result.setText(mData.get(position).get("address").toString());
		return convertView;
	}
	public final class ViewHolder{
		public TextView poi_result;
		public CheckBox poi_select;
		public TextView getPoi_result() {
			return poi_result;
		}
		public void setPoi_result(TextView poi_result) {
			this.poi_result = poi_result;
		}
		public CheckBox getPoi_select() {
			return poi_select;
		}
		public void setPoi_select(CheckBox poi_select) {
			this.poi_select = poi_select;
		}
		
	}
}
