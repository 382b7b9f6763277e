package com.dorvarex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.dorvarex.application.MyApplication;

public class SystemInfo {

	/** The app's version name from its manifest, "" where it can't be read. */
	public static String getVersionName() {
		MyApplication app = MyApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The status bar's height in pixels, 0 where the system names none. */
	public static int getStatusHeight(Activity activity) {
		Resources resources = activity.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
