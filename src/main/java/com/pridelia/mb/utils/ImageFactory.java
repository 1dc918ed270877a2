package com.pridelia.mb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image by decode sample size and/or JPEG quality, then writes it beside the source as
 * "<name>_compress.jpg". The written path is kept in srcNew.
 */
public class ImageFactory {
	/** The path of source image. */
	private String srcPath;
	
	/** The suffix of the compressed image. */
	private final String newFile = "_compress";
	
	/** The new path of compressed image. */
	private String srcNew;
	
	/** The compressed image. */
	private ByteArrayOutputStream baos;
	/** Whether the last save wrote the compressed image. */
	private boolean saved;
	private float ww = 480.0F;
	private float hh = 800.0F;
	/** Compressed image size(KB). */
	private int quality = 300;

	/**
	 * 根据图片实际大小 和 目标图片大小  进行图片尺寸的压缩和质量的压缩.
	 * 
	 * @param srcPath
	 * @return
	 */
	public boolean compressSizeAndQuality(String srcPath) {
		// Both bounds must be non-zero here, because compressSize returns null when hh or ww is 0.
		return quality(compressSize(srcPath));
	}
	
	/**
	 * 根据图片实际大小 和 目标图片大小  进行图片质量的压缩.
	 * 
	 * @param srcPath
	 * @return
	 */
	public boolean compressQuality(String srcPath) {
		this.srcPath = srcPath;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
		// outWidth/outHeight, so the file is not decoded twice at full size.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置成
		float hh = this.hh;// 这里设置高度为800f
		float ww = this.ww;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (hh != 0 && ww != 0) {
			// A square image (w == h) is scaled by its width. For example,
			// 1920x1080 with ww = 480 gives round(4.0) = 4, decoded at about 480x270.
			if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) Math.round(w / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) Math.round(h / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			// 压缩好比例大小后再进行质量压缩
			return quality(bitmap);
		} else {
			return false;
		}
	}

	/**
	 * Compress image by size, this will modify image width/height.
	 * 
	 * @param srcPath
	 * @return
	 */
	private Bitmap compressSize(String srcPath) {
		this.srcPath = srcPath;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		Bitmap result = null;
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置成
		float hh = this.hh;// 这里设置高度为800f
		float ww = this.ww;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (hh != 0 && ww != 0) {
			if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) Math.round(w / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) Math.round(h / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			baos = new ByteArrayOutputStream();
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			result = bitmap;
		}
		return result;
	}

	/**
	 * Compress image by quality, this will not modify image width/height.
	 * Width/height of image will be fixed while the image size(disk size) will be compressed.
	 * 
	 * @param bitmap
	 * @return
	 */
	public boolean quality(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		int options = 100;
		int maxSize = quality;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// The size is measured in whole KB, because integer division truncates. Quality drops
			// by 10 each pass, stopping at 0, until that value is at most the quality field: with
			// 300, anything under 301*1024 bytes passes.
			while ((baos.toByteArray().length / 1024) > maxSize && options > 0) {
				baos.reset();
				options -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			// Uses the srcPath field, so compressSize or compressQuality must have set it first.
			save(srcPath, baos);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}
	
	/**
	 * Save stream to file.
	 * 
	 * @param srcPath
	 * @param baos
	 */
	private void save(String srcPath, ByteArrayOutputStream baos) {
		File file = new File(srcPath);// 重新生成文件
		saved = false;
		try {
			String srcName = file.getPath();
			
			// "/a/b.png" becomes "/a/b_compress.jpg". With no dot in the file name, the path only
			// gets ".jpg" appended, with no suffix.
			final int point = file.getAbsolutePath().lastIndexOf('.');
			if (point > file.getAbsolutePath().lastIndexOf(File.separatorChar) && point < file.getAbsolutePath().length()) {
				srcName = file.getAbsolutePath().substring(0, point) + newFile;
			}
			srcNew = srcName + ".jpg";
			FileOutputStream fos = new FileOutputStream(srcNew);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			saved = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Delete compressed image.
	 * 
	 * @return
	 */
	public boolean delete() {
		boolean flag = false;
		// srcNew is only set by save or setSrcNew, and it must be non-null here.
		File file = new File(srcNew);
		if(file.isFile() && file.exists()){
		    file.delete();
		    flag = true;
		}
	    return flag;
	}

	public void setHh(float hh) {
		this.hh = hh;
	}

	public void setWw(float ww) {
		this.ww = ww;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getSrcNew() {
		return srcNew;
	}

	public void setSrcNew(String srcNew) {
		this.srcNew = srcNew;
	}
}
