package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the Weixin (WeChat) SDK's interface to the Weixin client (the client and service
 * are not rebuilt here; see WXAPIFactory).
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
