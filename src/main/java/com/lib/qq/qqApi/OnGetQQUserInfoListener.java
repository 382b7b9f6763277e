/*
 * Callback for a finished login; QqOauthUtil passes null when login fails.
 */
package com.lib.qq.qqApi;

import com.lib.qq.bean.QQuser;

public interface OnGetQQUserInfoListener {
	public void onGetUserInfo(QQuser user);
}
