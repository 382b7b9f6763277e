package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

public class HttpRegister {

	/** password: MD5 of uname + password. The reply's "result" holds the stored uname and password. */
	public static MyHttpBack register(String uname, String password) {
		return HttpGetMyAccessToken.client().httpPost(Constants.getBackendUrl() + "/users/register.json",
				HttpGetMyAccessToken.withAccessToken(new MyHttpParam("uname", uname),
						new MyHttpParam("password", password)));
	}
}
