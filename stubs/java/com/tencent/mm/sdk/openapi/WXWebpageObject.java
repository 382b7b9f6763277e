package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the Weixin (WeChat) SDK's web page part of a shared message (the service is not
 * rebuilt here).
 */
public class WXWebpageObject {
	public String webpageUrl;
}
