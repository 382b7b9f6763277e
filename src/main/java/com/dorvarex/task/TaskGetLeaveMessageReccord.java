/*
 * Fetches the leave-message records on a background thread and hands them to a listener on the UI
 * thread. doInBackground calls HttpGetBookingRecord.getLeaveMessage, parses the reply, and turns
 * its "result" value into a list of LeaveMessageInfo wrapped in a new LeaveMessageRecords.
 * onPostExecute forwards that object, or null on any failure, to the listener when one was given.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.LeaveMessageInfo;
import com.dorvarex.bean.data.LeaveMessageRecords;
import com.dorvarex.http.HttpGetBookingRecord;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetLeaveMessageReccord extends AsyncTask<Void, Void, LeaveMessageRecords>{

	/**
	 * Receives the records, or null when the request failed, the body was not JSON or it had no
	 * "result" key.
	 */
	public interface OnTaskGetLeaveMessageRecordListener {
		public void onFinish(LeaveMessageRecords info);
	}
	
	private OnTaskGetLeaveMessageRecordListener listener;
	
	public TaskGetLeaveMessageReccord(OnTaskGetLeaveMessageRecordListener listener){
		this.listener = listener;
	}
	
	@Override
	protected LeaveMessageRecords doInBackground(Void... params) {
		MyHttpBack back = HttpGetBookingRecord.getLeaveMessage();
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				// A reply without a "result" key falls through to the final null rather than
				// producing an empty list.
				if(json.has("result")){
					// getString yields the result value as JSON text, which JsonUtil then converts
					// into the list by class name.
					String resultJson = json.getString("result");
					LeaveMessageRecords records = new LeaveMessageRecords();
					JsonUtil<LeaveMessageInfo> util = new JsonUtil<LeaveMessageInfo>();
					List<LeaveMessageInfo> recList = util.json2List(resultJson, LeaveMessageInfo.class.getName());
					records.recList = recList;
					return records;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(LeaveMessageRecords records) {
		if(listener != null){
			listener.onFinish(records);
		}
	}
}
