package com.pridelia.mb.utils;

/**
 * 过滤输入内容中的表情符号
 */
public class EmojiFilter {

	private static boolean isNotEmojiCharacter(int codePoint) {
		if (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) {
			return false;
		}
		if (codePoint >= 0x2600 && codePoint <= 0x27BF) {
			return false;
		}
		if (codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3) {
			return false;
		}
		return !(codePoint >= 0xE000 && codePoint <= 0xF8FF);
	}

	/**
	 * 去掉字符串中的表情符号，全部为表情时返回空串
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (isNotEmojiCharacter(codePoint)) {
				buf.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return buf.toString();
	}
}
