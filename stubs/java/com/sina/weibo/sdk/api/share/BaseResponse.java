package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's answer to a share: errCode 0 done, 1 cancelled, 2
 * failed (the service is not rebuilt here).
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
