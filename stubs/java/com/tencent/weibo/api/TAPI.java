package com.tencent.weibo.api;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Stand-in for the Tencent Weibo SDK's post API (the service is not rebuilt here): takes a post,
 * logs what it received and answers as the service does, with the new post's id and time. No
 * network call is made.
 */
public class TAPI {

	public TAPI(String apiVersion) {
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientip) {
		return post(oAuth, content, null);
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) {
		return post(oAuth, content, picpath);
	}

	public void shutdownConnection() {
	}

	private String post(OAuthV2 oAuth, String content, String picpath) {
		String picture = "none";
		if (picpath != null) {
			File file = new File(picpath);
			picture = file.exists() ? picpath + " (" + file.length() + " bytes)" : picpath + " (missing)";
		}
		Log.i("TAPI", "post to Tencent Weibo (openid " + oAuth.getOpenid() + "): text=" + content + " picture=" + picture);
		try {
			JSONObject response = new JSONObject();
			if (oAuth.getAccessToken() == null || oAuth.getAccessToken().length() == 0) {
				response.put("ret", -1);
				response.put("msg", "not signed in");
			} else {
				long time = System.currentTimeMillis() / 1000;
				JSONObject data = new JSONObject();
				data.put("id", String.valueOf(time) + Math.abs((content + oAuth.getOpenid()).hashCode()));
				data.put("time", time);
				response.put("ret", 0);
				response.put("msg", "ok");
				response.put("data", data);
			}
			return response.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
