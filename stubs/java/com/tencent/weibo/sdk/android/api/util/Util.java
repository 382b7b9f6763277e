package com.tencent.weibo.sdk.android.api.util;

import java.util.Properties;

import android.content.Context;

/**
 * Stand-in for the Tencent Weibo SDK's helpers (the service is not rebuilt here): the app's
 * registration (APP_KEY, a number, and APP_KEY_SEC; placeholders like the app's other platform
 * keys) and the preferences that keep the signed-in user's token.
 */
public class Util {
	private static final String PREFERENCES_NAME = "tencent_weibo_sdk";

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", "100000000");
		config.setProperty("APP_KEY_SEC", "YOUR_TENCENT_WEIBO_APP_SECRET");
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
