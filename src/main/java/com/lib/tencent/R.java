package com.lib.tencent;

public final class R {

    public static final class anim {
        public static final int progressbar_fading_out = 2130968581;
    }

    public static final class layout {
        public static final int activity_tencent_weibo = 2130903061;
    }

    public static final class id {
        public static final int progressBar = 2131099720;
        public static final int wbvv = 2131099721;
    }
}
