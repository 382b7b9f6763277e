package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo share SDK's error of a share environment (no client, too old a
 * client); the service is not rebuilt here.
 */
public class WeiboShareException extends WeiboException {
	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
