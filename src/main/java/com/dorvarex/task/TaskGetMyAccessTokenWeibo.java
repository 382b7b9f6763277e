/*
 * Exchanges a third-party platform login for this app's access token in the background. execute
 * takes one LoginInfoOtherPlatform, which goes to
 * HttpGetMyAccessToken.getMyAccessTokenWithOtherLogin, and the whole reply body is converted into
 * a MyAccessToken. onPostExecute hands the token, or null, to the listener and, unlike the normal
 * login task, stores nothing in the cache.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.login.LoginInfoOtherPlatform;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.http.HttpGetMyAccessToken;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

public class TaskGetMyAccessTokenWeibo extends AsyncTask<LoginInfoOtherPlatform, Void, MyAccessToken> {

	public static interface OnGetMyWeiboAccessTokenListener{
		public void onGetMyAccessTokenListener(MyAccessToken token);
	}
	
	private OnGetMyWeiboAccessTokenListener listener;
	
	public TaskGetMyAccessTokenWeibo(OnGetMyWeiboAccessTokenListener listener){
		this.listener = listener;
	}
	
	@Override
	protected MyAccessToken doInBackground(LoginInfoOtherPlatform... params) {
		LoginInfoOtherPlatform loginInfoOtherPlatform = params[0];
		MyHttpBack back = HttpGetMyAccessToken.getMyAccessTokenWithOtherLogin(loginInfoOtherPlatform);
		// A null response or a non-success status yields null for the listener.
		if(back != null && back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			JsonUtil<MyAccessToken> util = new JsonUtil<MyAccessToken>();
			return util.json2Bean(backValue, MyAccessToken.class.getName());
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(MyAccessToken token) {
		if(listener != null){
			listener.onGetMyAccessTokenListener(token);
		}
	}
}
