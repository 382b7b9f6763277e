/*
 * Callback that is told, through a boxed Boolean flag, whether a login attempt succeeded.
 */
package com.dorvarex.ui.fragment.user;

public interface IloginListener {
	
	/**
	 * 是否登陆成功
	 * */
	void hasLogin(Boolean flag);
}
