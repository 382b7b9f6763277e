/*
 * Obtains a fresh access token using whatever login the app has stored, then caches and reports
 * it. doInBackground reads a UserLoginInfo from CacheUserLoginInfo and picks one of three token
 * requests, and the whole reply body becomes a MyAccessToken. onPostExecute stores a non-null
 * token in CacheMyAccessToken before calling the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.http.HttpGetMyAccessToken;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

public class TaskMyGetAccessTokenAuto extends AsyncTask<Void, Void, MyAccessToken> {

	public static interface OnTaskGetMyAccessTokenListener{
		public void onTaskGetMyAccessTokenAutoListener(MyAccessToken token);
	}
	
	private OnTaskGetMyAccessTokenListener listener;
	
	public TaskMyGetAccessTokenAuto(OnTaskGetMyAccessTokenListener listener){
		this.listener = listener;
	}
	
	@Override
	protected MyAccessToken doInBackground(Void... params) {
		
		MyHttpBack back = null;
		CacheUserLoginInfo cacheUserLoginInfo = new CacheUserLoginInfo();
		UserLoginInfo userLoginInfo = cacheUserLoginInfo.getUserLoginInfo();
		// Order matters: stored user name and password win over a third-party login, and the
		// credential-free request is used only when neither is present. For example, an info with
		// both normalInfo and otherInfo set takes the password path.
		if(userLoginInfo.normalInfo != null){
			back = HttpGetMyAccessToken.getMyAccessTokenWithNormalLogin(userLoginInfo.normalInfo.username,userLoginInfo.normalInfo.password);
		}else if(userLoginInfo.otherInfo != null){
			back = HttpGetMyAccessToken.getMyAccessTokenWithOtherLogin(userLoginInfo.otherInfo);
		}else{
			back = HttpGetMyAccessToken.getMyAccessToken();
		}
		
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
			// As in the other token tasks, caching runs only when a listener is set.
			if(token != null){
				CacheMyAccessToken cache = new CacheMyAccessToken();
				cache.setMyAccessToken(token);
			}
			listener.onTaskGetMyAccessTokenAutoListener(token);
		}
	}
}
