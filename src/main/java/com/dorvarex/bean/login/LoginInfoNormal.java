package com.dorvarex.bean.login;

public class LoginInfoNormal {
	public String username;
	/** MD5 of username + password, upper-case hex. */
	public String password;
}
