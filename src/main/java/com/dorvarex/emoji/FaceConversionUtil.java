/*
 * Loads the emoji table from a raw UTF-8 resource once, into a code-to-drawable map and an ordered
 * list, and turns emoji codes in text into inline images. Each usable line holds a drawable name,
 * a comma and a code. getEmojiList and getExpressionString load the table on first use, so callers
 * need no separate load step; loading and taking the map happen under the instance lock.
 */
package com.dorvarex.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lanrelix.russula.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具：从res/raw/emoji.txt读取表情表（图片名,表情代码），
 * 把聊天文字中的表情代码（如"[微笑]"）换成表情图片。
 */
public class FaceConversionUtil {

	/** 表情在文字中显示的边长(dp) */
	private static final int FACE_SIZE_DP = 24;

	/** 表情代码：方括号中的文字 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片资源id */
	private final HashMap<String, Integer> mEmojiMap = new HashMap<String, Integer>();

	/** 表情表中的顺序，供表情选择面板使用 */
	private final List<ChatEmoji> mEmojiList = new ArrayList<ChatEmoji>();

	/** 一个表情：图片和代码 */
	public static class ChatEmoji {
		public int resId;
		public String code;

		ChatEmoji(int resId, String code) {
			this.resId = resId;
			this.code = code;
		}
	}

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表。已读过则不再读。
	 */
	public synchronized void getFileText(Context context) {
		// Loaded is judged by a non-empty list, so a table with no usable line is read again on
		// every call.
		if (!mEmojiList.isEmpty()) {
			return;
		}
		InputStream in = context.getResources().openRawResource(R.raw.emoji);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with "#" are skipped, as are lines with no comma
				// or a comma first, names matching no drawable (getIdentifier gives 0) and empty
				// codes.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int comma = line.indexOf(',');
				if (comma <= 0) {
					continue;
				}
				String name = line.substring(0, comma).trim();
				String code = line.substring(comma + 1).trim();
				int resId = context.getResources().getIdentifier(name,
						"drawable", context.getPackageName());
				if (resId == 0 || code.length() == 0) {
					continue;
				}
				// A code listed twice maps to its last image but appears twice in the list.
				mEmojiMap.put(code, resId);
				mEmojiList.add(new ChatEmoji(resId, code));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				} else {
					// Closing the reader closes the stream too; the stream is closed alone only
					// when building the reader failed.
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 表情表（按表中顺序），未读过则先读取。
	 */
	public synchronized List<ChatEmoji> getEmojiList(Context context) {
		getFileText(context);
		// Callers get a read-only copy and cannot alter the table.
		return Collections.unmodifiableList(new ArrayList<ChatEmoji>(mEmojiList));
	}

	/**
	 * 把文字中的表情代码换成表情图片。不认识的代码保持原样。
	 */
	public SpannableString getExpressionString(Context context, String str) {
		if (str == null) {
			str = "";
		}
		HashMap<String, Integer> emojiMap;
		synchronized (this) {
			getFileText(context);
			emojiMap = mEmojiMap;
		}
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = FACE_PATTERN.matcher(str);
		// The pattern takes the innermost bracket pair, e.g. in "[[xy]" only "[xy]" is tried;
		// codes not in the map stay as plain text.
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			spannableString.setSpan(createImageSpan(context, resId),
					matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 一个表情代码对应的带图片的文字，供表情选择面板插入输入框。
	 */
	public SpannableString addFace(Context context, int resId, String code) {
		SpannableString spannableString = new SpannableString(code);
		spannableString.setSpan(createImageSpan(context, resId), 0,
				code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private ImageSpan createImageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// 24dp rounded to pixels: at density 1.5, 24 × 1.5 + 0.5 = 36.5, so a 36 px square.
		int size = (int) (FACE_SIZE_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
