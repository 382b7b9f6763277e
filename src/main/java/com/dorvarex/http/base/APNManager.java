/*
 * Decides whether HTTP traffic should go through a carrier proxy. checkNetworkType reads the
 * active connection and treats Wi-Fi as direct. On any other network it queries the preferred-APN
 * content provider and the system default proxy. Results are kept in fields, so the getters only
 * mean something after checkNetworkType has run; before that, isUseWap is false and the proxy and
 * port are null.
 */
package com.dorvarex.http.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

public class APNManager {
	public static final Uri APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private Context mContext;
	private boolean mUseWap;

	private String mApn;
	private String mProxy;
	private String mPort;

	public APNManager(Context context) {
		this.mContext = context;
	}

	public void checkNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			// With no active network none of the fields change, and the defaults or earlier
			// results remain.
			String type = ni.getTypeName().toLowerCase();
			if ("wifi".equals(type)) {
				mUseWap = false;
				Log.d(APNManager.class.getSimpleName(), "========使用Wifi网络==========");
			} else {
				checkApn();
			}
		}
	}

	private void checkApn() {
		try {
			ContentResolver cr = mContext.getContentResolver();
			String[] projection = new String[] { "_id", "apn", "type" };
			Cursor mCursor = cr.query(APN_URI, projection, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0) {
					// A preferred APN row exists, so a proxy is assumed; this is undone just below
					// when the system reports no default proxy host.
					mUseWap = true;
					mProxy = Proxy.getDefaultHost();
					mPort = Proxy.getPort(mContext) + "";

					if (mProxy == null) {
						mUseWap = false;
					}
				} else {
					mUseWap = false;
				}
			} else {
				mUseWap = false;
			}

			mCursor.close();
		} catch (Exception e) {
			// Exceptions are only printed, so callers see whatever state was set before the
			// failure.
			e.printStackTrace();
		}
	}

	public String getApn() {
		return mApn;
	}

	public String getPort() {
		return mPort;
	}

	public String getProxy() {
		return mProxy;
	}

	public boolean isUseWap() {
		return mUseWap;
	}
}
