/*
 * Requests upload credentials for a file type and splits them up for the listener. doInBackground
 * returns the "result" object of the reply. onPostExecute reads "downloadUrl", "key" and "uptoken"
 * from it and calls the listener with them in the order key, uptoken, downloadUrl.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.http.HttpGetUpToken;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetUpToken extends AsyncTask<String, Void, JSONObject> {

	public static interface OnGetUpTokenListener{
		public void onGetUpTokenListener(String key, String uptoken, String downloadUrl);
	}
	
	private OnGetUpTokenListener listener;
	
	public TaskGetUpToken(OnGetUpTokenListener listener){
		this.listener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		String fileType = params[0];
		MyHttpBack back = HttpGetUpToken.getGetUpToken(fileType);
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				if(json.has("result")){
					return json.getJSONObject("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		if(listener != null){
			if(json != null){
				String downloadUrl;
				// If any of the three keys is missing, the exception is only printed and the
				// listener is never called, so a caller waiting on it gets no reply.
				try {
					downloadUrl = json.getString("downloadUrl");
					String key = json.getString("key");
					String uptoken = json.getString("uptoken");
					listener.onGetUpTokenListener(key, uptoken, downloadUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// When no result object came back, the listener still gets a call, with three
				// empty strings.
				listener.onGetUpTokenListener("", "", "");
			}
		}
	}
}
