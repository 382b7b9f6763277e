package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;


import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's sign-in through the Weibo client (the client and service are
 * not rebuilt here). It answers as the service does for a user who signs in: an identity made
 * from the app key and the app's package, handed back at once through onComplete. No network.
 */
public class SsoHandler {
	/** Lifetime of a token, in seconds (30 days). */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		String appKey = weiboAuth.getAppKey();
		if (appKey == null || appKey.length() == 0) {
			listener.onWeiboException(new WeiboException("app key missing"));
			return;
		}
		String seed = appKey + "|" + activity.getPackageName();
		String hex = md5(seed);
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(Long.parseLong(hex.substring(0, 9), 16)));
		values.putString("access_token", "2." + md5(seed + "|token"));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** A stable 32-digit hex id made from the text (its MD5, as a name-based UUID). */
	private static String md5(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
	}
}
