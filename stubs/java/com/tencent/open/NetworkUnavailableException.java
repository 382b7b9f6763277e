package com.tencent.open;

/**
 * Stand-in for the QQ open SDK's error of a request made with no network (the service is not
 * rebuilt here).
 */
public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
