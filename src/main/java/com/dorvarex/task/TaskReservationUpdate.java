/*
 * Updates an existing booking and returns the record as the server now holds it. The
 * BookingRecordInfo argument goes to HttpReservation.updatePost, and the reply is read exactly as
 * in TaskReservation, so both tasks deliver the same shape to their listeners.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.http.HttpReservation;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReservationUpdate extends AsyncTask<BookingRecordInfo, Void, BookingRecordInfo> {

	/**
	 * A separate nested interface with the same name and method as the one in TaskReservation;
	 * only listeners implementing this one can be passed here.
	 */
	public interface OnTaskReservationListener {
		public void onFinish(BookingRecordInfo record);
	}
	
	private OnTaskReservationListener listener;
	
	public TaskReservationUpdate(OnTaskReservationListener listener){
		this.listener = listener;
	}
	
	@Override
	protected BookingRecordInfo doInBackground(BookingRecordInfo... params) {
		BookingRecordInfo info = params[0];
		MyHttpBack back = HttpReservation.updatePost(info);
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				if(json.has("result")){
					// A new record is built from the reply rather than updating the argument, so
					// callers must use the delivered object to see the update. A missing key among
					// the eight gives null.
					BookingRecordInfo record = new BookingRecordInfo();
					JSONObject resultJson = json.getJSONObject("result");
					record.realname = resultJson.getString("realname");
					record.address = resultJson.getString("address");
					record.age = resultJson.getString("age");
					record.medical_subject = resultJson.getString("medical_subject");
					record.mobile_phone = resultJson.getString("mobile_phone");
					record.medical_doctor = resultJson.getString("medical_doctor");
					record.medical_time = resultJson.getString("medical_time");
					record.record_id = resultJson.getString("record_id");
					return record;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(BookingRecordInfo info) {
		if(listener != null){
			listener.onFinish(info);
		}
	}
}
