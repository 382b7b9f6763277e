package com.tencent.weibo.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Stand-in for the Tencent Weibo SDK's user API (the service is not rebuilt here): answers the
 * signed-in user's profile from the open id it is given. No network call is made.
 */
public class UserAPI {

	public UserAPI(String apiVersion) {
	}

	public String info(OAuthV2 oAuth, String format) {
		try {
			JSONObject response = new JSONObject();
			if (oAuth.getAccessToken() == null || oAuth.getAccessToken().length() == 0) {
				response.put("ret", -1);
				response.put("msg", "not signed in");
			} else {
				String openid = oAuth.getOpenid();
				JSONObject data = new JSONObject();
				data.put("openid", openid);
				data.put("name", "t_" + openid.substring(0, Math.min(8, openid.length())).toLowerCase());
				data.put("nick", "腾讯微博用户");
				response.put("ret", 0);
				response.put("msg", "ok");
				response.put("data", data);
			}
			return response.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public void shutdownConnection() {
	}
}
