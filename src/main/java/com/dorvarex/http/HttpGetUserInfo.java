package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class HttpGetUserInfo {

	/** The profile of the user whom the token belongs to, in the reply's "result". */
	public static MyHttpBack getUserInfo(String accessToken) {
		List<MyHttpParam> param = new ArrayList<MyHttpParam>();
		param.add(new MyHttpParam("access_token", accessToken));
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/users/user_info.json", param);
	}
}
