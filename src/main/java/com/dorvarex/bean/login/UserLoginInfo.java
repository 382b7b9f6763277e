package com.dorvarex.bean.login;

/** The kept login: a name and password, or another platform's identity; both null for a guest. */
public class UserLoginInfo {
	public LoginInfoNormal normalInfo;
	public LoginInfoOtherPlatform otherInfo;
}
