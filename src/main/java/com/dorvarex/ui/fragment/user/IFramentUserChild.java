/*
 * Contract for child screens of the user page: receive forwarded activity results, and show or
 * hide their own views.
 */
package com.dorvarex.ui.fragment.user;

import android.content.Intent;

/**
 * 用户界面的子界面接口<br>
 * 如果还有子类，那么请实现这个接口。
 * */
public interface IFramentUserChild {
	
	/**
	 * 拍图片后，在用户界面刷新
	 * */
	void onActivityResult(int requestCode, int resultCode, Intent data) ;
	
	void show();//显示自己的界面
	
	void hide();//隐藏自己的界面
	
}
