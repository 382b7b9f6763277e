/*
 * Posts the user's profile fields to the backend's update_user endpoint as one multipart request.
 * Each positional argument goes under a fixed form field name, and an avatar file and the cached
 * access token are added when present. MyHttpClient makes the blocking call, and its MyHttpBack is
 * returned unchanged.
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

public class HttpUpdateUserInfo {
	/**
	 * userInfo:0:uname,1:gender,2:telephone,3:area,4:birthday,5:is_marry
	 * ,6:trade,7:height,8:weight,9:bloodtype,10:imagePath
	 */
	public static MyHttpBack updateUserInfo(String... userInfo) {
		// Callers must pass at least 11 values in the documented order, because fewer throws
		// ArrayIndexOutOfBoundsException before any request is built.
		String httpUrl = Constants.getBackendUrl() + "/users/update_user.json";
		// A null field value does not stop the request, because the multipart builder sends it as
		// an empty text part.
		List<MyHttpParam> param = new ArrayList<MyHttpParam>();
		// 0:uname
		param.add(new MyHttpParam("uname", userInfo[0]));
		// 1:gender
		param.add(new MyHttpParam("gender", userInfo[1]));
		// 2:telephone
		param.add(new MyHttpParam("telephone", userInfo[2]));
		// 3:area
		param.add(new MyHttpParam("area", userInfo[3]));
		// 4:birthday
		param.add(new MyHttpParam("birthday", userInfo[4]));
		// 5:is_marry
		param.add(new MyHttpParam("is_marry", userInfo[5]));
		// 6:trade
		param.add(new MyHttpParam("trade", userInfo[6]));
		// 7:height
		param.add(new MyHttpParam("height", userInfo[7]));
		// 8:weight
		param.add(new MyHttpParam("weight", userInfo[8]));
		// 9:bloodtype
		param.add(new MyHttpParam("bloodtype", userInfo[9]));
		// 10:imagePath
		String path = userInfo[10];
		// A null path throws NullPointerException here, so callers must pass some path even when
		// no new avatar was chosen.
		File file = new File(path);
		// only a file that is there: a missing one fails the whole request (no avatar was picked)
		if (file.exists()) {
			param.add(new MyHttpParam("pics", file));
		}
		// access_Token
		CacheMyAccessToken myAccessTokenCache = new CacheMyAccessToken();
		MyAccessToken accessToken = myAccessTokenCache.getMyAccessToken();
		// Without a cached token the profile update is still sent, only without an access_token
		// part.
		if (accessToken != null && accessToken.access_token != null) {
			param.add(new MyHttpParam("access_token", accessToken.access_token));
		}

		MyHttpClient client = MyHttpClient.getNewInstance(MyApplication
				.getInstance());
		return client.httpPostWithFile(httpUrl, param);
	}
}
