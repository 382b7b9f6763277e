/*
 * Shows a short network-error toast using the application-wide context, so no Activity is needed.
 */
package com.dorvarex.ui.view;

import android.widget.Toast;

import com.dorvarex.application.MyApplication;

public class ToastHome {
	
	public static void errorHttp(){
		Toast.makeText(MyApplication.getInstance(), "网络连接异常", Toast.LENGTH_SHORT).show();
	}
}
