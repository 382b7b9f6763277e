package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's text part of a share message (the service is not
 * rebuilt here).
 */
public class TextObject {
	public String text;
}
