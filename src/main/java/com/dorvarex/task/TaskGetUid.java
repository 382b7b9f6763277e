/*
 * Requests a visitor id from the server and passes it as a string to a listener on the UI thread.
 * The id is read from the "visitor_id" key of the reply; a failed request, an unparsable body or
 * an absent key gives null.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.http.HttpGetUid;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetUid extends AsyncTask<Void, Void, String> {

	public static interface OnTaskGetUidListener{
		public void onTaskGetUid(String uuid);
	}
	
	private OnTaskGetUidListener listener;
	
	public TaskGetUid(OnTaskGetUidListener listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		MyHttpBack back = HttpGetUid.getGetUid();
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				// getString also accepts a numeric id, turning it into text.
				if(json.has("visitor_id")){
					return json.getString("visitor_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String uid) {
		if(listener != null){
			listener.onTaskGetUid(uid);
		}
	}
}
