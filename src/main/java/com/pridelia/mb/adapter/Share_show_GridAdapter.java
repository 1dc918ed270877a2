/*
 * Fills a grid with one square thumbnail per SharePic. Each picture path is loaded through
 * ImageLoader into a plain ImageView built in code.
 */
package com.pridelia.mb.adapter;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 分享图片的九宫格：每格一张服务器上的缩略图
 */
public class Share_show_GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SharePic> pics;
	private ImageLoader loader;

	public Share_show_GridAdapter(Context context, ArrayList<SharePic> pics) {
		this.context = context;
		this.pics = pics;
		// The loader is given the application context rather than the context passed in.
		loader = new ImageLoader((Application) context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		return pics == null ? 0 : pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// 80 dp converted to pixels and truncated by the int cast: density 2.0 gives 160 px
			// cells, 1.5 gives 120.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for recycled views too, so each reused cell is asked to load the picture of its new
		// position.
		loader.loadImage(pics.get(position).getPicPath(), image);
		return image;
	}
}
