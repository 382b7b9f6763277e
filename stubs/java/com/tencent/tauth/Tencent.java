package com.tencent.tauth;

import java.util.UUID;


import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the QQ open SDK's entry point (the QQ client and service are not rebuilt here).
 * login answers as the service does for a user who signs in: an open id and token made from the
 * app id and the app's package, handed back at once through onComplete. requestAsync takes a
 * share or a picture upload, logs what it received and answers on another thread as the service
 * does; no network call is made.
 */
public class Tencent {
	/** Lifetime of a token, in seconds (90 days). */
	private static final int EXPIRES_IN = 90 * 24 * 3600;

	private final String appId;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String seed = appId + "|" + activity.getPackageName();
		try {
			JSONObject values = new JSONObject();
			values.put("openid", md5(seed).toUpperCase());
			values.put("access_token", md5(seed + "|token").toUpperCase());
			values.put("expires_in", EXPIRES_IN);
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void requestAsync(final String graphPath, final Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		byte[] picture = params.getByteArray("picture");
		Log.i("Tencent", "QQ " + graphPath + " (app " + appId + ", openid " + openId + "): title="
				+ params.getString("title") + " link=" + params.getString("url") + " picture="
				+ (picture != null ? picture.length + " bytes" : params.getString("images")) + " comment="
				+ params.getString("comment"));
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject response = new JSONObject();
					if (accessToken == null || accessToken.length() == 0 || openId == null || openId.length() == 0) {
						response.put("ret", -1);
						response.put("msg", "not signed in");
					} else {
						response.put("ret", 0);
						response.put("msg", "");
					}
					listener.onComplete(response, state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		}.start();
	}

	/** A stable 32-digit hex id made from the text (its MD5, as a name-based UUID). */
	private static String md5(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
	}
}
