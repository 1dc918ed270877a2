package com.pridelia.mb.photograph;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	public String imagePath; //图片路径
	public boolean isSelected = false; //是否已选中
}
