/*
 * Two-level bitmap cache: an in-memory LruCache in front of JPEG files named by the MD5 value of
 * each key. put writes to both levels, and get tries memory first, then reads the file back and
 * refills memory. Files go under cachePath when external storage is mounted and under the app's
 * cache directory otherwise, so an entry saved in one storage state is not found after that state
 * changes.
 */
package com.pridelia.mb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LruFileCache {
	/**
	 * The public constructor clamps this to the range 1 to 3. It stays 3 when only the private
	 * constructor runs.
	 */
	private int type=3;
	private LruCache<String, Bitmap> cache;
	private String cachePath;
	private Context context;
	
	/**
	 * With LruCache's default sizeOf every entry counts as 1, so maxSize is a number of bitmaps,
	 * not bytes.
	 */
	private LruFileCache(int maxSize){
        cache = new LruCache<String, Bitmap>(maxSize);
	}

	/**
	 * 
	 * @param context
	 * @param type
	 * @param path
	 * @param maxSize  最大缓存容量
	 */
	public LruFileCache(Context context,int type,String path,int maxSize) {
		this(maxSize);
		this.context=context;
	    this.type=type;
	    if(this.type>3){
	    	this.type=3;
	    }
	    if(this.type<1){
	    	this.type=1;
	    }
		// File names are appended to this path with no separator added, so it needs a trailing
		// separator for files to land inside the directory.
		this.cachePath=path;
	}

	
	/**
	 * 向缓存中添加一个bitmap
	 * @param key  除MD5外，任意由字母数字组成的字符串，主要是为了区分不同的文件
	 * @param bitmap
	 */
	public void put(String key,Bitmap bitmap){
		cache.put(key.toString(), bitmap);
		saveBitmapToSDCard(key,bitmap);
	}
	
	/**
	 * 获取一个
	 * @param key  普通的字符串
	 */
	public Bitmap get(String key){
		Bitmap bitmap=null;
		
		Bitmap bt = cache.get(key);
		if (bt != null) {
			bitmap=bt;
		}else{
			//文件名使用MD5后的键值，否则中文值可能会乱码
			try {
				// A missing or unreadable file ends in the empty catch, so get returns null and
				// the memory cache is left unchanged.
				FileInputStream fis;

				String fileName = MD5.getMd5Value(key.toString()).toString();
				if(hasSDCard()){
					File file=new File(this.cachePath+fileName);
					if(file!=null){
						 fis=new FileInputStream(file);
					}else{
						return bitmap;
					}
				}else{
					 fis= new FileInputStream(new File(context.getCacheDir(), fileName));
				}
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				
				cache.put(key, bitmap);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
	
	
	/**
	 * 判断是否存在SDCARD
	 * 
	 * @return boolean true--存在 false--不存在
	 */
	public boolean hasSDCard() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.v("error", "SD card is not avaiable/writeable right now.");
			return false;
		}else{
			// 外部存储可用
			return true;
		}
	}
	/**
	 * 将bitmap保存到SD卡上
	 * @param key 普通的字符串
	 * @param bitmap
	 */
	public void saveBitmapToSDCard(String key,Bitmap bitmap){
		if(hasSDCard()){
			//创建目录文件夹
			File dirFile = new File(this.cachePath);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			if(dirFile.isDirectory()){
				try {
					
					//目前先以MD5后的键值作为文件名
					String fileName = MD5.getMd5Value(key.toString()).toString();
					File ff=new File(this.cachePath+fileName);
					
					// Any older file is replaced and the new one is written at JPEG quality 100.
					// The cache-directory branch below writes at quality 50.
					if(ff.exists()){
						ff.delete();
					}
					File cacheFile = ff;
					FileOutputStream fOut = new FileOutputStream(cacheFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
				        fOut.flush();
					} finally {
				        fOut.close();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}else{
			try {
				//将文件保存到缓存目录中
				String fileName = MD5.getMd5Value(key.toString()).toString();
				File cacheFile = new File(context.getCacheDir(), fileName);
				FileOutputStream fOut = new FileOutputStream(cacheFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG,50, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}	
		}		
	}
}
