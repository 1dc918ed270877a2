/*
 * Shows the images queued for upload in a grid backed by the shared BaseTools.bimp store. New
 * paths are decoded on a background thread, and one empty add cell is appended while fewer than
 * Constant.UPLOAD_PHOTO_COUNT bitmaps are held. update() walks drr from the getMax() cursor and
 * hands each decoded bitmap to the handler's thread, which appends it to bmp. It then sends what=2
 * so the caller can refresh. getCount, getItem and getView read only bmp.
 */
package com.pridelia.mb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.saas.mainpage.R;

/**
 * 待上传图片的网格: BaseTools.bimp 中已解码的图片, 不足 UPLOAD_PHOTO_COUNT 张时末尾多一个"添加"格
 */
public class GridViewUploadImagesAdapter extends BaseAdapter {
	/**
	 * Static, so decoding runs one pass at a time across all instances, and two threads cannot
	 * read the same getMax() position and decode one path twice.
	 */
	private static final Object DECODE_LOCK = new Object();
	private LayoutInflater inflater;

	public GridViewUploadImagesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 在后台把 drr 中还未解码的图片(从 getMax() 起)解码进 bmp, 完成后向 handler 发送 what=2
	 */
	public void update(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (DECODE_LOCK) {
					while (BaseTools.bimp.getMax() < BaseTools.bimp.getDrr().size()) {
						String path = BaseTools.bimp.getDrr().get(BaseTools.bimp.getMax());
						final Bitmap bitmap = ImageUtils.getBitmapByPath(path);
						// The bitmap is appended on the handler's looper thread rather than on
						// this worker, so bmp changes on the same thread as the posted message
						// that follows.
						handler.post(new Runnable() {
							public void run() {
								BaseTools.bimp.getBmp().add(bitmap);
							}
						});
						// Advancing the cursor after each path ends the loop once every path in
						// drr at that moment is decoded; paths added later wait for the next
						// update() call.
						BaseTools.bimp.setMax(BaseTools.bimp.getMax() + 1);
					}
					// Posts and messages on one handler are queued in order, so what=2 is handled
					// after every bitmap add posted above.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public int getCount() {
		int size = BaseTools.bimp.getBmp().size();
		// Below the limit the grid shows one extra cell for adding, so 3 bitmaps give 4 cells; at
		// the limit there is no add cell.
		return size < Constant.UPLOAD_PHOTO_COUNT ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The trailing add cell has no bitmap, so its position yields null.
		return position < BaseTools.bimp.getBmp().size() ? BaseTools.bimp.getBmp().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_upload_image, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_upload_image);
		View add = convertView.findViewById(R.id.tv_upload_add);
		// Both branches reset the image and the add view, because a recycled view that held a
		// photo can come back as the add cell, and the reverse.
		if (position < BaseTools.bimp.getBmp().size()) {
			image.setImageBitmap(BaseTools.bimp.getBmp().get(position));
			add.setVisibility(View.GONE);
		} else {
			image.setImageDrawable(null);
			add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
