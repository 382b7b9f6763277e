/*
 * Holds constants; tag is the log tag used by all three L methods.
 */
package com.lib.qq.config;

public class ProjectConfig {
	public static final String tag = "demo_lib_qq";	// app 的tag
	public static final boolean closeL = false;
}
