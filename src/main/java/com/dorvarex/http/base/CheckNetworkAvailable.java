/*
 * Sorts the device's current connectivity into one of the four int codes. It returns NONE unless
 * the active network is connected, and otherwise checks mobile before Wi-Fi.
 */
package com.dorvarex.http.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class CheckNetworkAvailable {
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;
	public static final int UNKNOW = 3;

	public static int getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return NONE;
		}
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isConnected()
				|| activeNetInfo.getState() != State.CONNECTED) {
			return NONE;
		}
		// devices without a radio of that type return null here
		NetworkInfo mobileInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// If both mobile and Wi-Fi report connected, MOBILE wins because it is checked first.
		if (mobileInfo != null && mobileInfo.getState() == State.CONNECTED) {
			return MOBILE;
		}
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == State.CONNECTED) {
			return WIFI;
		}
		// A connected active network that is neither mobile nor Wi-Fi, such as Ethernet, ends up
		// here.
		return UNKNOW;
	}

}
