package com.dorvarex.bean.login;

/** A user signed in through another platform. */
public class LoginInfoOtherPlatform {
	/** 1 Sina Weibo, 2 QQ */
	public int platform;
	/** The user's id on that platform (Sina uid, QQ open id). */
	public String open_id;
	public String access_token;
	public int expires_in;
}
