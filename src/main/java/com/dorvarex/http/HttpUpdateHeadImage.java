/*
 * Sends one avatar image to the backend's upload_avatar endpoint as a multipart POST, adds the
 * cached access token when there is one, and returns the MyHttpBack that MyHttpClient fills in.
 */
package com.dorvarex.http;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpClient;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新用户头像
 * 
 */
public class HttpUpdateHeadImage {

	public static MyHttpBack updateHeadImage(File file) {
		String httpUrl = Constants.getBackendUrl() + "/users/upload_avatar.json";
		List<MyHttpParam> param = new ArrayList<MyHttpParam>();

		param.add(new MyHttpParam("pics", file));
		// access_Token
		CacheMyAccessToken myAccessTokenCache = new CacheMyAccessToken();
		MyAccessToken accessToken = myAccessTokenCache.getMyAccessToken();
		// With no cached token the request is still sent, just without an access_token part.
		if (accessToken != null && accessToken.access_token != null) {
			param.add(new MyHttpParam("access_token", accessToken.access_token));
		}

		MyHttpClient client = MyHttpClient.getNewInstance(MyApplication
				.getInstance());
		return client.httpPostWithFile(httpUrl, param);
	}
}
