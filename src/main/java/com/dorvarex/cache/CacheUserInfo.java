/*
 * Keeps the user info under "user_info"; a missing entry reads as a new empty UserInfo, and
 * setting null clears it.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.data.UserInfo;

public class CacheUserInfo extends BaseCache {

	public CacheUserInfo() {
		super("user_info");
	}

	public UserInfo getUserInfo() {
		UserInfo value = loadBean(UserInfo.class);
		return value == null ? new UserInfo() : value;
	}

	public void setUserInfo(UserInfo value) {
		saveBean(value);
	}
}
