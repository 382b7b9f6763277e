package com.lib.sina.config;

import android.util.Log;

public class L {
    /**
     * obj must be non-null because its class name prefixes every message. ProjectConfig.closeL is
     * not checked.
     */
    public static void d(Object obj, String log) {
        Log.d(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
    }

    public static void e(Object obj, String log) {
        Log.e(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
    }

    public static void i(Object obj, String log) {
        Log.i(ProjectConfig.tag, ">>>[" + obj.getClass().getName() + "]  " + log);
    }
}
