package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.Constants;

public class HttpGetTalkBg {

	/** The chat backgrounds to choose from, in the reply's "result" as a list of {id, photo}. */
	public static MyHttpBack getTalkBg() {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/chat/backgrounds.json",
				HttpGetMyAccessToken.withAccessToken());
	}
}
