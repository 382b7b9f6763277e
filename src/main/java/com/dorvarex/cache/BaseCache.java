package com.dorvarex.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.util.JsonUtil;

/**
 * A value kept across restarts of the app, as JSON in the app's preferences under the cache's key.
 */
public class BaseCache {
	private static final String PREFERENCES_NAME = "dorvarex_cache";

	private final String key;

	protected BaseCache(String key) {
		this.key = key;
	}

	/**
	 * Who the chat history belongs to: the logged-in user's uid, else the chat's visitor id, else
	 * "".
	 */
	public static String getUserFlag() {
		UserInfo user = new CacheUserInfo().getUserInfo();
		if (user.uid != null && !"".equals(user.uid)) {
			return user.uid;
		}
		String visitor = new CacheUid().getUid();
		return visitor == null ? "" : visitor;
	}

	public void clearData() {
		preferences().edit().remove(key).commit();
	}

	protected void saveString(String value) {
		preferences().edit().putString(key, value).commit();
	}

	protected String loadString() {
		return preferences().getString(key, null);
	}

	protected void saveBean(Object bean) {
		if (bean == null) {
			clearData();
			return;
		}
		try {
			saveString(JsonUtil.bean2Json(bean).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The kept bean, or null when nothing is kept. */
	protected <B> B loadBean(Class<B> type) {
		String json = loadString();
		return json == null ? null : new JsonUtil<B>().json2Bean(json, type.getName());
	}

	private static SharedPreferences preferences() {
		return MyApplication.getInstance().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}
}
