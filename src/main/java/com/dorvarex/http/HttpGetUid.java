package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.Constants;

public class HttpGetUid {

	/** A visitor id for the chat, in the reply's "visitor_id"; its chat account is made with it. */
	public static MyHttpBack getGetUid() {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/chat/visitor_id.json",
				HttpGetMyAccessToken.withAccessToken());
	}
}
