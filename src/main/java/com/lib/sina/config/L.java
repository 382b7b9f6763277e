package com.lib.sina.config;

import android.util.Log;

public class L {
    /**
     * Tag must be non-null because its class name prefixes every message. ProjectConfig.closeL is
     * not checked.
     */
    public static void d(Object tag, String object) {
        Log.d("veryzhun_lib_sina", ">>>[" + tag.getClass().getName() + "]  " + object);
    }

    public static void e(Object tag, String object) {
        Log.e("veryzhun_lib_sina", ">>>[" + tag.getClass().getName() + "]  " + object);
    }

    public static void i(Object tag, String object) {
        Log.i("veryzhun_lib_sina", ">>>[" + tag.getClass().getName() + "]  " + object);
    }
}
