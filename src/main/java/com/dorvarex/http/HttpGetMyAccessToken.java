package com.dorvarex.http;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.login.LoginInfoOtherPlatform;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpClient;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gets the backend's access token: a guest's, a user's by name and password, or a user's by
 * another platform's sign-in. The reply is the token object itself.
 */
public class HttpGetMyAccessToken {

	public static MyHttpBack getMyAccessToken() {
		return client().httpGet(Constants.getBackendUrl() + "/users/guest_token.json",
				new ArrayList<MyHttpParam>());
	}

	/** password: MD5 of username + password */
	public static MyHttpBack getMyAccessTokenWithNormalLogin(String username, String password) {
		List<MyHttpParam> param = new ArrayList<MyHttpParam>();
		param.add(new MyHttpParam("uname", username));
		param.add(new MyHttpParam("password", password));
		return client().httpPost(Constants.getBackendUrl() + "/users/login.json", param);
	}

	public static MyHttpBack getMyAccessTokenWithOtherLogin(LoginInfoOtherPlatform info) {
		List<MyHttpParam> param = new ArrayList<MyHttpParam>();
		param.add(new MyHttpParam("platform", String.valueOf(info.platform)));
		param.add(new MyHttpParam("open_id", info.open_id));
		param.add(new MyHttpParam("platform_token", info.access_token));
		param.add(new MyHttpParam("expires_in", String.valueOf(info.expires_in)));
		return client().httpPost(Constants.getBackendUrl() + "/users/other_login.json", param);
	}

	/** The given parameters and the kept access token, as every request after the token sends. */
	static List<MyHttpParam> withAccessToken(MyHttpParam... params) {
		List<MyHttpParam> param = new ArrayList<MyHttpParam>(Arrays.asList(params));
		MyAccessToken accessToken = new CacheMyAccessToken().getMyAccessToken();
		if (accessToken != null && accessToken.access_token != null) {
			param.add(new MyHttpParam("access_token", accessToken.access_token));
		}
		return param;
	}

	static MyHttpClient client() {
		return MyHttpClient.getNewInstance(MyApplication.getInstance());
	}
}
