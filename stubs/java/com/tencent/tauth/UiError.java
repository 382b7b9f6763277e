package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error of a sign-in (the service is not rebuilt here).
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
