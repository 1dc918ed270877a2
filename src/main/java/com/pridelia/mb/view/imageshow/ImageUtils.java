/*
 * Static picture helpers: unique time-based file names, and bounds-first sampled decoding that
 * getBitmapByPath uses with a 1000-pixel cap and the album grid uses with 150.
 */
package com.pridelia.mb.view.imageshow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
	private static long lastTime = 0;

	/** 生成不重复的临时文件名(不含后缀), 如 IMG_20240101_120000_123 */
	public static synchronized String getTempFileName() {
		// Each call gets a later millisecond than the previous one, so two calls within the same
		// millisecond still differ in the SSS part.
		long now = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = now;
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date(now));
	}

	/** 读取本地图片, 长宽都缩到 1000 像素以内 */
	public static Bitmap getBitmapByPath(String path) {
		return decodeSampled(path, 1000);
	}

	/** 按 2 的幂缩小解码, 使长宽都不超过 maxSide */
	static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles sample until both integer-divided sides fit. With 4000x3000 and maxSide 1000,
		// sample 2 gives 2000x1500, which is too big, and sample 4 gives 1000x750, which fits.
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
