package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's error of a sign-in (the service is not rebuilt here).
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
