package plugin.library;

public final class R {
        private R() {}
        public static final class drawable {
                private drawable() {}
                public static final int banner = 2131165278;
                public static final int corona_statusbar_icon_default = 2131165329;
                public static final int ic_maps_indicator_current_position = 2131165360;
                public static final int ic_maps_indicator_current_position_anim1 = 2131165361;
                public static final int ic_maps_indicator_current_position_anim2 = 2131165362;
                public static final int ic_maps_indicator_current_position_anim3 = 2131165363;
                public static final int ic_menu_camera = 2131165364;
                public static final int ic_menu_refresh = 2131165365;
        }

        public static final class mipmap {
                private mipmap() {}
                public static final int ic_launcher = 2131492864;
        }

        public static final class raw {
                private raw() {}
                public static final int corona_asset_widget_theme_android = 2131623937;
                public static final int corona_asset_widget_theme_android_2x = 2131623938;
                public static final int corona_asset_widget_theme_android_holo_dark = 2131623939;
                public static final int corona_asset_widget_theme_android_holo_dark_2x = 2131623940;
                public static final int corona_asset_widget_theme_android_holo_dark_4x = 2131623941;
                public static final int corona_asset_widget_theme_android_holo_light = 2131623942;
                public static final int corona_asset_widget_theme_android_holo_light_2x = 2131623943;
                public static final int corona_asset_widget_theme_android_holo_light_4x = 2131623944;
                public static final int corona_asset_widget_theme_ios = 2131623945;
                public static final int corona_asset_widget_theme_ios7 = 2131623946;
                public static final int corona_asset_widget_theme_ios7_2x = 2131623947;
                public static final int corona_asset_widget_theme_ios7_4x = 2131623948;
                public static final int corona_asset_widget_theme_ios_2x = 2131623949;
                public static final int corona_asset_widget_theme_onoff_mask = 2131623950;
                public static final int corona_asset_widget_theme_onoff_mask_android_holo = 2131623951;
                public static final int corona_asset_widget_theme_pickerwheel_mask = 2131623952;
                public static final int corona_map_view2 = 2131623954;
        }

        public static final class xml {
                private xml() {}
                public static final int network_security_config = 2131886080;
        }
}
