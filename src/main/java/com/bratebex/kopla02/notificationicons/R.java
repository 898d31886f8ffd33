package com.bratebex.kopla02.notificationicons;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int notification_color = 2131100498;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_stat_notification = 2131231112;

        private drawable() {
        }
    }
}
