package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the Weixin (WeChat) SDK's shared message: title, description, thumbnail bytes and
 * the shared web page (the service is not rebuilt here).
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
