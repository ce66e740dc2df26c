package com.android.volley;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131034267;
        public static final int photo_crop_highlight_color = 2131034268;
        public static final int solid_black = 2131034283;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131099888;
        public static final int photo_crop_width = 2131099889;
        public static final int photo_preview_size = 2131099890;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 2131689501;
        public static final int generic_error = 2131689650;
        public static final int generic_server_down = 2131689651;
        public static final int generic_server_timeout = 2131689652;
        public static final int no_internet = 2131689660;
        public static final int no_network_connection = 2131689661;
        public static final int parsing_failed = 2131689669;

        private string() {
        }
    }
}
