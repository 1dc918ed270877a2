/*
 * Checks form input (email, length, mobile or landline phone, http/https URL), reusing
 * StringUtil's patterns for email and mobile numbers.
 */
package com.pridelia.mb.utils;

import java.util.regex.Pattern;

/**
 * 表单校验工具类
 */
public class ValidateUtils {

	/**
	 * Optional area code of 0 plus 2–3 digits and an optional dash, then 7–8 digits and an
	 * optional dash extension: "010-12345678", "12345678" and "0755-1234567-123" all match.
	 */
	private final static Pattern telephone = Pattern
			.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

	/**
	 * (?i) makes the scheme case-insensitive; at least one non-space character must follow "://".
	 */
	private final static Pattern httpOrHttps = Pattern
			.compile("^(?i)https?://\\S+$");

	public static boolean isEmail(String str) {
		return StringUtil.isEmail(str);
	}

	/**
	 * 长度在min和max之间（含）
	 */
	public static boolean rangeLength(String str, int min, int max) {
		// Both bounds are inclusive: with min 2 and max 4, "ab" and "abcd" pass; null fails.
		return str != null && str.length() >= min && str.length() <= max;
	}

	/**
	 * type为"MobilePhone"时校验手机号，否则校验固定电话
	 */
	public static boolean isPhone(String str, String type) {
		if (str == null) {
			return false;
		}
		// Only the exact string "MobilePhone" selects the mobile check; any other type, null
		// included, falls through to the landline pattern.
		if ("MobilePhone".equals(type)) {
			return StringUtil.isMobile(str);
		}
		return telephone.matcher(str.trim()).matches();
	}

	public static boolean isHttpOrHttps(String str) {
		return str != null && httpOrHttps.matcher(str.trim()).matches();
	}
}
