/*
 * Keeps the backend access token under "my_access_token"; null comes back when none is kept, and
 * setting null removes it.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.login.MyAccessToken;

public class CacheMyAccessToken extends BaseCache {

	public CacheMyAccessToken() {
		super("my_access_token");
	}

	public MyAccessToken getMyAccessToken() {
		return loadBean(MyAccessToken.class);
	}

	public void setMyAccessToken(MyAccessToken value) {
		saveBean(value);
	}
}
