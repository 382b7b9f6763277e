package com.tencent.open;

/**
 * Stand-in for the QQ open SDK's error of an HTTP answer other than 200 (the service is not
 * rebuilt here).
 */
public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
