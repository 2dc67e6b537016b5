package com.vk.utils.time;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int date_ago_hrs = 2130903040;
        public static final int months_short = 2130903041;
        public static final int short_time = 2130903042;
        public static final int vk_months_full = 2130903045;

        private array() {
        }
    }

    public static final class plurals {
        public static final int date_ago_mins = 2131755011;
        public static final int date_ago_secs = 2131755012;
        public static final int days = 2131755013;
        public static final int hours = 2131755017;
        public static final int minutes = 2131755018;

        private plurals() {
        }
    }

    public static final class string {
        public static final int date_ago_hour_compact = 2131886175;
        public static final int date_ago_minute_compact = 2131886176;
        public static final int date_ago_now = 2131886177;
        public static final int date_ago_second_compact = 2131886178;
        public static final int date_at = 2131886179;
        public static final int date_at_1am = 2131886180;
        public static final int date_format_day_month = 2131886181;
        public static final int date_format_day_month_year = 2131886182;
        public static final int day_after_tomorrow = 2131886183;
        public static final int error_unknown = 2131886187;
        public static final int today = 2131886356;
        public static final int tomorrow = 2131886357;
        public static final int video_upload_error = 2131886363;
        public static final int yesterday = 2131887275;

        private string() {
        }
    }
}
