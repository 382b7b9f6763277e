package com.dorvarex.http;

import com.dorvarex.bean.data.BookingInfo;
import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.data.LeaveMessageInfo;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

import java.util.List;

/** Bookings (create, update), the experts that can be booked, and left messages. */
public class HttpReservation {

	/** The reply's "result" is the stored record with its record_id. */
	public static MyHttpBack post(BookingInfo info) {
		List<MyHttpParam> param = HttpGetMyAccessToken.withAccessToken(
				new MyHttpParam("realname", info.realname), new MyHttpParam("age", info.age),
				new MyHttpParam("mobile_phone", info.mobile_phone),
				new MyHttpParam("visitor_id", info.visitor_id), new MyHttpParam("subject", info.subject),
				new MyHttpParam("expert", info.expert), new MyHttpParam("address", info.address),
				new MyHttpParam("medical_time", info.medical_time),
				new MyHttpParam("user_id", info.user_id), new MyHttpParam("app_id", info.app_id));
		return HttpGetMyAccessToken.client().httpPost(Constants.getBackendUrl() + "/booking/create.json", param);
	}

	/** The reply's "result" is the record as stored after the change. */
	public static MyHttpBack updatePost(BookingRecordInfo info) {
		List<MyHttpParam> param = HttpGetMyAccessToken.withAccessToken(
				new MyHttpParam("record_id", info.record_id), new MyHttpParam("realname", info.realname),
				new MyHttpParam("age", info.age), new MyHttpParam("mobile_phone", info.mobile_phone),
				new MyHttpParam("medical_subject", info.medical_subject),
				new MyHttpParam("medical_doctor", info.medical_doctor),
				new MyHttpParam("address", info.address), new MyHttpParam("medical_time", info.medical_time),
				new MyHttpParam("medical_type", info.medical_type),
				new MyHttpParam("visitor_id", info.visitor_id));
		return HttpGetMyAccessToken.client().httpPost(Constants.getBackendUrl() + "/booking/update.json", param);
	}

	/** Sent as a multipart form, with the picture where there is one. A failed reply has "error". */
	public static MyHttpBack post(LeaveMessageInfo info) {
		List<MyHttpParam> param = HttpGetMyAccessToken.withAccessToken(
				new MyHttpParam("realname", info.realname),
				new MyHttpParam("contact_info", info.contact_info), new MyHttpParam("content", info.content),
				new MyHttpParam("visitor_id", info.visitor_id), new MyHttpParam("uid", info.uid),
				new MyHttpParam("parent_id", info.parent_id), new MyHttpParam("come_from", info.come_from));
		if (info.pics != null && info.pics.exists()) {
			param.add(new MyHttpParam("pics", info.pics));
		}
		return HttpGetMyAccessToken.client().httpPostWithFile(Constants.getBackendUrl() + "/messages/create.json", param);
	}

	/** The experts, a list of Expert in "result". */
	public static MyHttpBack getExpertList() {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/booking/experts.json",
				HttpGetMyAccessToken.withAccessToken());
	}
}
