package com.dorvarex.bean.login;

/** A token together with the login that produced it. */
public class LoginInfo {
	public MyAccessToken token;
	public UserLoginInfo login;
}
