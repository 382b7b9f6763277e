package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

public class HttpGetUpToken {

	/** fileType: "jpg" or "amr". The reply's "result" holds key, uptoken and downloadUrl. */
	public static MyHttpBack getGetUpToken(String fileType) {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/upload/uptoken.json",
				HttpGetMyAccessToken.withAccessToken(new MyHttpParam("file_type", fileType)));
	}
}
