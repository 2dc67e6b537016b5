package com.solmetor.ad_demo;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int biaoqin = 2131230820;

        public static final int pic_shurukuang = 2131230956;

        public static final int pic_shurukuangditu = 2131230957;

        public static final int sendbtn = 2131230963;

        public static final int sendbtn1 = 2131230964;

        private drawable() {
        }
    }

    public static final class id {

        public static final int biaoqin = 2131361922;

        public static final int editText = 2131362101;

        public static final int send = 2131362609;

        private id() {
        }
    }

    public static final class layout {

        public static final int layout_keyboard = 2131558477;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 2131886114;

        public static final int healthtips1 = 2131886256;

        public static final int healthtips2 = 2131886257;

        private string() {
        }
    }
}
