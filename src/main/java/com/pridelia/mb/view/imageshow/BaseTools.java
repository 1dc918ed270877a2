/*
 * The single static instance, bimp, holds the picture selection the screens share. Callers edit
 * the returned drr (paths) and bmp (bitmaps, same order) lists directly and keep max, the count of
 * decoded paths, in step with them.
 */
package com.pridelia.mb.view.imageshow;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

/**
 * 已选图片的共享状态: bimp.getDrr() 是选中图片的路径, getBmp() 是已解码的图片,
 * getMax() 是 drr 中已解码进 bmp 的个数.
 */
public class BaseTools {
	public static BaseTools bimp = new BaseTools();

	private List<String> drr = new ArrayList<String>();
	private List<Bitmap> bmp = new ArrayList<Bitmap>();
	private int max = 0;

	private BaseTools() {
	}

	public List<String> getDrr() {
		return drr;
	}

	public List<Bitmap> getBmp() {
		return bmp;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
