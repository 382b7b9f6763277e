/*
 * Registers an account and stores the credentials the server returns. doInBackground sends the
 * user name and password through HttpRegister.register and builds a UserLoginInfo from "uname" and
 * "password" in the reply's "result" object. onPostExecute saves it with CacheUserLoginInfo and
 * passes it to the listener. TaskMyGetAccessTokenAuto checks normalInfo of the cached login first.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.http.HttpRegister;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRegister extends AsyncTask<String, Void, UserLoginInfo> {

	public static interface OnTaskRegisterListener{
		public void onTaskRegisterListener(UserLoginInfo info);
	}
	
	private OnTaskRegisterListener listener;
	
	public TaskRegister(OnTaskRegisterListener listener){
		this.listener = listener;
	}
	
	@Override
	protected UserLoginInfo doInBackground(String... params) {
		String userName = params[0];
		String password = params[1];
		MyHttpBack back = HttpRegister.register(userName,password);
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				if(json.has("result")){
					UserLoginInfo info = new UserLoginInfo();
					LoginInfoNormal normalInfo = new LoginInfoNormal();
					JSONObject resultJson = json.getJSONObject("result");
					// The stored values come from the server reply, not from the arguments, so the
					// name and password the server sends back are what get cached. If either key
					// is missing, JSONException is raised and the method returns null.
					normalInfo.username = resultJson.getString("uname");
					normalInfo.password = resultJson.getString("password");
					info.normalInfo = normalInfo;
					return info;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(UserLoginInfo info) {
		if(listener != null){
			if(info != null){
				CacheUserLoginInfo cache = new CacheUserLoginInfo();
				cache.setUserLoginInfo(info);
			}
			listener.onTaskRegisterListener(info);
		}
	}
}
