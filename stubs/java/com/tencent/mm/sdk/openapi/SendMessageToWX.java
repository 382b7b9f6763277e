package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the Weixin (WeChat) SDK's request that shares a message to a chat or to moments
 * (the service is not rebuilt here).
 */
public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
