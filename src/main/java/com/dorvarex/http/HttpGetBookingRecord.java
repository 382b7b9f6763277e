package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.Constants;

/** The records of the token's user: bookings and left messages, each a list in "result". */
public class HttpGetBookingRecord {

	public static MyHttpBack getBookingRecord() {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/booking/list.json",
				HttpGetMyAccessToken.withAccessToken());
	}

	public static MyHttpBack getLeaveMessage() {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/messages/list.json",
				HttpGetMyAccessToken.withAccessToken());
	}
}
