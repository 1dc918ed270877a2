package com.pridelia.mb.photograph;

import java.util.List;

/**
 * 文 件 名: ImageBucket 
 * 内容摘要: 类似父亲相册集合
 */
public class ImageBucket {  
    public int count = 0;  //该文件夹下含有的图片数量
    /**
     * count is set separately and is not derived from imageList here.
     */
    public String bucketName;
	public List<ImageItem> imageList;  //该文件夹下的所有图片的集合  
}
