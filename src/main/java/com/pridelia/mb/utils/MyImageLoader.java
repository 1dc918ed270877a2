package com.pridelia.mb.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pridelia.mb.app.AppContext;

/**
 * 单例的图片加载：与ImageLoader共用线程池和下载，cache为true时把原图存进LruFileCache（内存+文件）
 */
public class MyImageLoader {
	private static MyImageLoader instance;
	private LruFileCache fileCache;

	private MyImageLoader() {
		fileCache = new LruFileCache(AppContext.getInstance(), 3,
				Environment.getExternalStorageDirectory().getPath() + "/saas/imagecache/", 50);
	}

	public static synchronized MyImageLoader getInstance() {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}

	public void loadImage(final String url, final ImageView imageView, final boolean cache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader.request(imageView, url);
		ImageLoader.pool.execute(new Runnable() {
			public void run() {
				Bitmap bm = cache ? fileCache.get(url) : null;
				if (bm == null) {
					bm = ImageLoader.download(url, 0);
					if (bm != null && cache) {
						fileCache.put(url, bm);
					}
				}
				ImageLoader.show(imageView, url, bm);
			}
		});
	}
}
