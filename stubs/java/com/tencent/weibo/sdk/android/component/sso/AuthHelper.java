package com.tencent.weibo.sdk.android.component.sso;

import java.util.UUID;


import android.content.Context;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in through the Tencent Weibo client (the client and
 * service are not rebuilt here). auth answers as the service does for a user who signs in: an
 * identity made from the registered app id and the app's package, handed back at once through
 * onAuthPassed. No network call is made.
 */
public class AuthHelper {
	/** Lifetime of a token, in seconds (7 days). */
	private static final long EXPIRES_IN = 7L * 24 * 3600;

	private static long appId;
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		AuthHelper.appId = appId;
		AuthHelper.listener = listener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String extra) {
		OnAuthListener current = listener;
		if (current == null) {
			return false;
		}
		String seed = appId + "|" + context.getPackageName();
		WeiboToken token = new WeiboToken();
		token.openID = md5(seed).toUpperCase();
		token.accessToken = md5(seed + "|token");
		token.omasKey = md5(seed + "|key").toUpperCase();
		token.expiresIn = EXPIRES_IN;
		current.onAuthPassed("t_" + token.openID.substring(0, 8).toLowerCase(), token);
		return true;
	}

	/** A stable 32-digit hex id made from the text (its MD5, as a name-based UUID). */
	private static String md5(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
	}
}
