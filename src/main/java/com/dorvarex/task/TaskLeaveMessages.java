/*
 * Sends a leave message in the background and returns the server's reply as raw JSON. The
 * LeaveMessageInfo goes to HttpReservation.post. The whole parsed body, not only a "result" part,
 * reaches the listener, which must inspect it itself.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.LeaveMessageInfo;
import com.dorvarex.http.HttpReservation;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLeaveMessages extends AsyncTask<LeaveMessageInfo, Void, JSONObject> {

	public interface OnTaskLeaveMessagesListener {
		public void onFinish(JSONObject jsonObject);
	}
	
	private OnTaskLeaveMessagesListener listener;
	
	public TaskLeaveMessages(OnTaskLeaveMessagesListener listener){
		this.listener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(LeaveMessageInfo... params) {
		LeaveMessageInfo info = params[0];
		MyHttpBack back = HttpReservation.post(info);
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				// A body that is not a JSON object is printed and turned into null.
				return new JSONObject(backValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject info) {
		if(listener != null){
			listener.onFinish(info);
		}
	}
}
