/*
 * Runs the SDK's interactive login in the given activity and turns the returned JSON into a QQuser
 * for the listener. A reply missing openid, access_token or expires_in, or an SDK error, yields
 * null. A cancel yields no callback at all.
 */
package com.lib.qq.qqApi;

import android.app.Activity;

import com.lib.qq.bean.QQuser;
import com.lib.qq.config.L;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqOauthUtil {
	
	private static final String scope = "all";
	private Activity            activity;
	private OnGetQQUserInfoListener listener;
	
	public QqOauthUtil(Activity activity, OnGetQQUserInfoListener listener) {
		this.activity   = activity;
		this.listener   = listener;
	}	
	
	public void authorize(String app_id) {
		Tencent mTencent = Tencent.createInstance(
				app_id, this.activity);
		// The local name shadows the field; inside the callbacks the field is reached through
		// QqOauthUtil.this.
		IUiListener listener = new BaseUiListener() {

			@Override
			public void doComplete(JSONObject values) {
				L.e(QqOauthUtil.this, values.toString() + "");
				
				String openid = null;
				String access_token = null;
				int expires_in = 0;
				try {
					openid = values.getString("openid");
					access_token = values.getString("access_token");
					// expires_in is the relative lifetime in seconds; QQManager makes it absolute
					// when storing.
					expires_in = values.getInt("expires_in");
				} catch (JSONException e) {
					QqOauthUtil.this.listener.onGetUserInfo(null);
					return;
				}
				
				QQuser user = new QQuser();
				user.setAccess_token(access_token);
				user.setOpen_id(openid);
				user.setExpires_in(expires_in);
				QqOauthUtil.this.listener.onGetUserInfo(user);
			}

			@Override
			public void onError(UiError e) {
				// 异常返回
				QqOauthUtil.this.listener.onGetUserInfo(null);
			}
		};
		mTencent.login(this.activity, scope, listener);
	}

	/**
	 * onComplete forwards to doComplete; onCancel stays empty here, so a cancelled login never
	 * reaches the listener.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}
		protected void doComplete(JSONObject values) {

		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onError(UiError e) {
		}
	}
}
