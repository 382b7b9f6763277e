/*
 * A fresh instance wraps one Activity and routes login to QqOauthUtil and posting to OfficeApi_qq.
 * It creates a new helper for each call, so per-request state is not shared between calls.
 */
package com.lib.qq.manager;

import android.app.Activity;

import com.lib.qq.bean.QQuser;
import com.lib.qq.qqApi.OfficeApi_qq;
import com.lib.qq.qqApi.OnGetQQUserInfoListener;
import com.lib.qq.qqApi.QqOauthUtil;

public class QQApiList {
	private Activity activity;

	/**
	 * Returns a new instance each time; nothing is cached.
	 */
	public static final QQApiList getQQApiList(Activity activity) {
		return new QQApiList(activity);
	}

	private QQApiList(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 授权 
	 * @param app_id
	 * @param listener
	 */
	public void authorize(String app_id, OnGetQQUserInfoListener listener) {
		QqOauthUtil qqOauth = new QqOauthUtil(this.activity, listener);
		qqOauth.authorize(app_id);
	};
	
	/**
	 * 发送消息到QQ空间 
	 * @param qQuser
	 * @param app_id
	 * @param msg
	 * @param pic
	 */
	public void sendMessage(QQuser qQuser, String app_id, String msg, byte[] pic) {
		OfficeApi_qq qzone = new OfficeApi_qq();
		// A null picture posts text only; otherwise the picture is uploaded first.
		if (pic == null) {
			qzone.sendMessage(activity, qQuser, app_id, msg);
		} else {
			qzone.sendMessageWithPic(activity, qQuser, app_id, msg, pic);
		}
	}
}
