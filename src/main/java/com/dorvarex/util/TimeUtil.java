package com.dorvarex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times of chat messages (milliseconds since 1970) for display. */
public class TimeUtil {

	/** "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" in this year, else "yyyy-MM-dd HH:mm". */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String clock = format("HH:mm", time);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd ", time) + clock;
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return "今天 " + clock;
		} else if (days == 1) {
			return "昨天 " + clock;
		}
		return format("MM-dd ", time) + clock;
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
