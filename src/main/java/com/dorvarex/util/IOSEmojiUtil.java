/*
 * Replaces emoji characters sent from iOS clients with the app's emoji codes. initEmojiMap turns
 * each table row's hex code points into characters and maps their UTF-8 bytes, as hex text, to the
 * row's code. transToAndroidemojiSB walks the input one code point at a time and looks each one up
 * the same way. The map is static, built once and shared by every caller.
 */
package com.dorvarex.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * iOS表情转安卓表情：iOS客户端发来的表情字符（旧版iOS的软银私有区编码SB，以及Unicode编码）
 * 换成本应用的表情代码（res/raw/emoji.txt中的"[微笑]"等），再由FaceConversionUtil显示成图片。
 * 对照表以表情字符的UTF-8字节（十六进制）为键。
 */
public class IOSEmojiUtil {

	/** 表情代码, 软银编码, Unicode编码 */
	private static final String[][] EMOJI_TABLE = {
			{ "[微笑]", "E056", "1F60A" },
			{ "[大笑]", "E415", "1F604" },
			{ "[哭]", "E411", "1F62D" },
			{ "[生气]", "E059", "1F620" },
			{ "[惊讶]", "E410", "1F632" },
			{ "[害羞]", "E40D", "1F633" },
			{ "[鼓掌]", "E41F", "1F44F" },
			{ "[爱心]", "E022", "2764" },
	};

	/** UTF-8字节的十六进制 -> 表情代码 */
	private static final HashMap<String, String> sEmojiMap = new HashMap<String, String>();

	/**
	 * 建立对照表，只建一次。
	 */
	public static synchronized void initEmojiMap() throws UnsupportedEncodingException {
		// A filled map means it is already built; with the method synchronized, two first calls
		// cannot both fill it.
		if (!sEmojiMap.isEmpty()) {
			return;
		}
		for (String[] row : EMOJI_TABLE) {
			for (int i = 1; i < row.length; i++) {
				// toChars gives a surrogate pair for code points above U+FFFF, so these become
				// two-char strings.
				String ch = new String(Character.toChars(Integer.parseInt(row[i], 16)));
				sEmojiMap.put(toHex(ch.getBytes(Constants.UTF8)), row[0]);
			}
		}
	}

	/**
	 * 把字符串中的iOS表情换成安卓表情代码，其余字符不变。
	 */
	public static String transToAndroidemojiSB(String str) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		// The map is built on the first conversion if no one built it before.
		initEmojiMap();
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			// Stepping by code point keeps a surrogate pair together as one lookup.
			int codePoint = str.codePointAt(i);
			int count = Character.charCount(codePoint);
			String ch = str.substring(i, i + count);
			String code = sEmojiMap.get(toHex(ch.getBytes(Constants.UTF8)));
			sb.append(code != null ? code : ch);
			i += count;
			// 紧随表情的变体选择符（U+FE0F）一并去掉
			if (code != null && i < str.length() && str.charAt(i) == '\uFE0F') {
				i++;
			}
		}
		return sb.toString();
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask turns a negative byte into 0 to 255; for example, -30 becomes 226 and is
			// written as "E2".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
