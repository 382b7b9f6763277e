package com.dorvarex.bean.login;

/** The backend's access token, for a guest or a logged-in user. */
public class MyAccessToken {
	public String access_token;
}
