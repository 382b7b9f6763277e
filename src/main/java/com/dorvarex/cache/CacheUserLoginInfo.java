/*
 * Keeps the login under "user_login_info"; nothing kept reads as an empty UserLoginInfo with both
 * logins null, the guest case.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.login.UserLoginInfo;

public class CacheUserLoginInfo extends BaseCache {

	public CacheUserLoginInfo() {
		super("user_login_info");
	}

	public UserLoginInfo getUserLoginInfo() {
		UserLoginInfo value = loadBean(UserLoginInfo.class);
		return value == null ? new UserLoginInfo() : value;
	}

	public void setUserLoginInfo(UserLoginInfo value) {
		saveBean(value);
	}
}
