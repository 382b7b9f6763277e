package com.qiniu.auth;

import org.json.JSONObject;

/**
 * Stand-in for the Qiniu upload SDK's callback (com.qiniu.auth.JSONObjectRet): one of the two
 * methods is called once, on the main thread, when an upload ends.
 */
public abstract class JSONObjectRet {

	/** The store's JSON answer: {"key", "hash"}. */
	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);
}
