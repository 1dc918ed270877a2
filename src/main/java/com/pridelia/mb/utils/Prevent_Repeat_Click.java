/*
 * Reports whether a call comes within 1000 ms of the last accepted call. Only accepted calls
 * update the shared timestamp, and they do so under the class lock.
 */
package com.pridelia.mb.utils;

/**
 * 用于防止快速点击
 */
public class Prevent_Repeat_Click {

	 private static long lastClickTime;   
	 /**   
     * 是否是快速点击   
     *   
     * @return   
     */   
    public static synchronized boolean isFastClick() {   
        long time = System.currentTimeMillis();     
        if ( time - lastClickTime < 1000) {     
            return true;     
        }     
        lastClickTime = time;     
        return false;     
    }   
}
