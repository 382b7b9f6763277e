package com.dorvarex.http.base;

/**
 * What a request gave back: a status from HttpBackForm (SUCCESS only once a reply body was read)
 * and the body.
 */
public class MyHttpBack {
	private int status = HttpBackForm.NETWORKERROR;
	private String value = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
