/*
 * A grid for a sign-in's pictures: cell 0 shows the given map bitmap and the later cells show the
 * photo paths, loaded through ImageLoader. Position p above 0 reads pics index p-1, so the count
 * is always one more than the number of photos.
 */
package com.pridelia.mb.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridelia.mb.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 签到详情的图片网格：第0格为地图图标（点开签到地点），其后为签到照片
 */
public class SignIn_show_GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> pics;
	private ImageLoader imageLoader;
	private Bitmap mapTile;

	public SignIn_show_GridAdapter(Context context, ArrayList<String> pics, Application application, Bitmap mapTile) {
		this.context = context;
		this.pics = pics;
		this.imageLoader = new ImageLoader(application);
		this.mapTile = mapTile;
	}

	@Override
	public int getCount() {
		// An empty list still yields one cell, the map tile; pics must not be null.
		return pics.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? mapTile : pics.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// 72 dp in pixels, truncated: density 3.0 gives 216 px cells.
			int size = (int) (72 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position == 0) {
			image.setImageBitmap(mapTile);
		} else {
			// Cleared first, so a recycled cell that showed the map or another photo does not keep
			// it while the new picture loads.
			image.setImageBitmap(null);
			imageLoader.loadImage(pics.get(position - 1), image);
		}
		return image;
	}
}
