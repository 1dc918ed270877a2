package com.pridelia.mb.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：线程池下载，内存缓存，并在应用files目录缓存文件
 * （缩略图存为"<文件名>_mini<后缀>"，原图存为"<文件名><后缀>"）。
 * 相对路径以服务器的/saas/为根。
 */
public class ImageLoader {
	static final String BASE_URL = "http://app.example/saas/";
	private static final int MINI_SIZE = 160;
	static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** 每个ImageView最后一次要显示的图片，只在主线程读写 */
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private Application context;
	private boolean thumbnail = true;

	public ImageLoader(Application context) {
		this.context = context;
	}

	/**
	 * true（默认）加载缩略图，false加载原图
	 */
	public void setThumbnail(boolean thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final boolean mini = thumbnail;
		final String key = mini ? url + "_mini" : url;
		requests.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				File file = cacheFile(url, mini);
				Bitmap bm = null;
				if (file != null && file.exists()) {
					bm = BitmapFactory.decodeFile(file.getPath());
				}
				if (bm == null) {
					bm = download(url, mini ? MINI_SIZE : 0);
					if (bm != null && file != null) {
						save(bm, file);
					}
				}
				if (bm != null) {
					memoryCache.put(key, bm);
				}
				show(imageView, key, bm);
			}
		});
	}

	private File cacheFile(String url, boolean mini) {
		int i = url.lastIndexOf("/");
		int j = url.lastIndexOf(".");
		if (j <= i) {
			return null;
		}
		return new File(context.getFilesDir(), url.substring(i + 1, j) + (mini ? "_mini" : "")
				+ url.substring(j));
	}

	private static void save(Bitmap bm, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 记下imageView要显示的图片，之前未完成的加载不再显示到它上面 */
	static void request(ImageView imageView, String key) {
		requests.put(imageView, key);
	}

	/** 在主线程显示，仅当imageView仍要显示这张图片 */
	static void show(final ImageView imageView, final String key, final Bitmap bm) {
		if (bm == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (key.equals(requests.get(imageView))) {
					imageView.setImageBitmap(bm);
				}
			}
		});
	}

	/**
	 * 下载并解码图片，maxSide>0时按边长缩小；失败返回null
	 */
	static Bitmap download(String url, int maxSide) {
		HttpURLConnection conn = null;
		try {
			if (!url.startsWith("http")) {
				url = BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = FileUtils.toBytes(conn.getInputStream());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (maxSide > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 给图片加水印：右下角画watermark（可为null），左下角写title
	 */
	public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			canvas.drawBitmap(watermark, w - watermark.getWidth() - 5, h - watermark.getHeight() - 5, null);
		}
		if (title != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			paint.setTextSize(Math.max(12, w / 20));
			canvas.drawText(title, 10, h - 10, paint);
		}
		return newb;
	}
}
