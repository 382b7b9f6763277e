package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's sign-in callbacks (the service is not rebuilt here). onComplete
 * gets openid, access_token and expires_in (seconds).
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onCancel();

	void onError(UiError e);
}
