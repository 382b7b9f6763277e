package com.dorvarex.util;

/** Tidies article text for a TextView, whose line breaking full-width signs upset. */
public class TextUtil {

	/** Full-width letters, digits, signs and spaces to their half-width (DBC) forms. */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** Chinese brackets and signs to plain ones, and the corner quotes dropped. */
	public static String StringFilter(String str) {
		return str.replace('【', '[').replace('】', ']').replace('！', '!').replace('：', ':')
				.replaceAll("[『』]", "").trim();
	}
}
