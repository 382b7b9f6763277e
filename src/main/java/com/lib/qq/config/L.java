/*
 * Logs error, info and debug lines under the project tag, each prefixed by the caller object's
 * runtime class name.
 */
package com.lib.qq.config;

import android.util.Log;

public class L {
	/**
	 * Passing a null obj throws NullPointerException.
	 */
	public static void e(Object obj, String log) {
		Log.e(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
	}
	public static void i(Object obj, String log) {
		Log.i(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
	}
	public static void d(Object obj, String log) {
		Log.d(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
	}
}
