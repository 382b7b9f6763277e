package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's handler of the client's answers (the service is not
 * rebuilt here).
 */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
