package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's message of text and picture (the service is not
 * rebuilt here).
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
