/*
 * Validates phone numbers and email addresses against precompiled patterns, and removes duplicates
 * from a comma-separated id list.
 */
package com.pridelia.mb.utils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * Eleven digits: a leading 1, then 3 to 9, then nine more digits.
	 */
	private final static Pattern mobile = Pattern.compile("^1[3-9]\\d{9}$");

	private final static Pattern email = Pattern
			.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobile(String str) {
		// Input is trimmed first, so " 13900000009 " passes; null is false rather than an
		// exception.
		return str != null && mobile.matcher(str.trim()).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return str != null && email.matcher(str.trim()).matches();
	}

	/**
	 * 去掉逗号分隔的id串中重复的id，如 "1,2,1" 变为 "1,2"
	 */
	public static String removerepeatedchar(String str) {
		// Null and "" come back unchanged.
		if (str == null || str.length() == 0) {
			return str;
		}
		// The LinkedHashSet keeps the first-seen order, so "3,1,3" gives "3,1" and not "1,3".
		Set<String> set = new LinkedHashSet<String>();
		for (String s : str.split(",")) {
			// Blank pieces are dropped and each piece is trimmed, so "1, 2,,1" gives "1,2" and
			// ",," gives "".
			if (s.trim().length() > 0) {
				set.add(s.trim());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String s : set) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
