package com.lib.sina;

public final class R {

    public static final class dimen {
        public static final int dialog_right_margin = 2131361806;
        public static final int dialog_top_margin = 2131361805;
        public static final int dialog_left_margin = 2131361807;
        public static final int dialog_bottom_margin = 2131361808;
        public static final int dialog_btn_close_right_margin = 2131361809;
        public static final int dialog_btn_close_top_margin = 2131361810;
    }

    public static final class color {
        public static final int tran_color = 2131165202;
    }

    public static final class drawable {
        public static final int close_normal = 2130837567;
        public static final int close_press = 2130837568;
        public static final int close_selector = 2130837569;
        public static final int dialog_bg = 2130837598;
    }

    public static final class style {
        public static final int ContentOverlay = 2131427333;
    }
}
