/*
 * Logs in with a user name and password and builds a LoginInfo from the reply. doInBackground
 * converts the whole response body into a MyAccessToken and pairs it with the credentials it was
 * given. onPostExecute then stores the token in CacheMyAccessToken before notifying the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.login.LoginInfo;
import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.http.HttpGetMyAccessToken;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

/**
 * 正式Task,通過后台获取到LoginInfo
 * 此Task需要自己处理获取到的LoginInfo对象
 *
 */
public class TaskGetMyAccessTokenNormal extends AsyncTask<String, Void, LoginInfo> {

	public static interface OnGetMyAccessTokenListener{
		public void onGetMyAccessTokenListener(LoginInfo info);
	}
	
	private OnGetMyAccessTokenListener listener;
	
	public TaskGetMyAccessTokenNormal(OnGetMyAccessTokenListener listener){
		this.listener = listener;
	}
	
	@Override
	protected LoginInfo doInBackground(String... params) {
		// execute must receive the user name first and the password second; both are copied into
		// the returned LoginInfo.
		String userName = params[0];
		String userPass = params[1];
		MyHttpBack back = HttpGetMyAccessToken.getMyAccessTokenWithNormalLogin(userName,userPass);
		if(back != null && back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			// Unlike the data tasks, the whole body is the token JSON; there is no "result"
			// wrapper to unpack.
			JsonUtil<MyAccessToken> util = new JsonUtil<MyAccessToken>();
			MyAccessToken token = util.json2Bean(backValue, MyAccessToken.class.getName());
			
			// The LoginInfo is built whatever json2Bean returned, so info.token may be null;
			// onPostExecute checks for that before caching.
			LoginInfo info = new LoginInfo();
			info.token = token;
			
			UserLoginInfo userLoginInfo = new UserLoginInfo();
			LoginInfoNormal normal = new LoginInfoNormal();
			normal.username = userName;
			normal.password = userPass;
			userLoginInfo.normalInfo = normal;
			
			info.login = userLoginInfo;
			return info;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(LoginInfo info) {
		if(listener != null){
			// The cache write happens only when a listener is set and a token is present; a null
			// info still reaches the listener.
			if(info != null && info.token != null){
				CacheMyAccessToken cache = new CacheMyAccessToken();
				cache.setMyAccessToken(info.token);
			}
			listener.onGetMyAccessTokenListener(info);
		}
	}
}
