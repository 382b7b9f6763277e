package com.lib.qq.bean;

/**
 * A user signed in with QQ: open id, token and its expiry (a lifetime in seconds from the
 * sign-in, or the absolute time in seconds once QQManager has stored it).
 */
public class QQuser {
	private String open_id;
	private String access_token;
	private int expires_in;

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}
}
