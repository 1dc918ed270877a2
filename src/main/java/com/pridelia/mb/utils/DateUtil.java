package com.pridelia.mb.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private final static String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	public static Date getCurrntDate() {
		return new Date();
	}

	/**
	 * 按指定格式返回当前时间
	 */
	public static String getFromatCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 当前时间 时:分:秒
	 */
	public static String getHourMinSec() {
		return getFromatCurrentDate("HH:mm:ss");
	}

	/**
	 * 日期是星期几
	 */
	public static String getWeek(Date date) {
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
