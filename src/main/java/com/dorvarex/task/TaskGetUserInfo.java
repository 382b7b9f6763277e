/*
 * Fetches the profile of the user identified by a token and delivers it as a UserInfo. execute
 * takes the token as its only argument. The reply's "result" value is converted through JsonUtil,
 * and the listener receives the bean or null.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.http.HttpGetUserInfo;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetUserInfo extends AsyncTask<String, Void, UserInfo> {

	public static interface OnTaskGetUserInfoListener{
		public void onTaskGetUserInfoListener(UserInfo user);
	}
	
	private OnTaskGetUserInfoListener listener;
	
	public TaskGetUserInfo(OnTaskGetUserInfoListener listener){
		this.listener = listener;
	}
	
	@Override
	protected UserInfo doInBackground(String... params) {
		String token = params[0];
		MyHttpBack back = HttpGetUserInfo.getUserInfo(token);
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				// A missing "result" key and bad JSON both end in null, which the listener cannot
				// tell apart from a failed request.
				if(json.has("result")){
					String resultJson = json.getString("result");
					JsonUtil<UserInfo> util = new JsonUtil<UserInfo>();
					return util.json2Bean(resultJson, UserInfo.class.getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(UserInfo info) {
		if(listener != null){
			listener.onTaskGetUserInfoListener(info);
		}
	}
}
