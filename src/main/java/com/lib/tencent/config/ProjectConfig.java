/*
 * Logging constants; L prefixes every message with this tag.
 */
package com.lib.tencent.config;

public class ProjectConfig {
    public static final boolean closeL = false;
    public static final String tag = "veryzhun_lib_tencent";
}
