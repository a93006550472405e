package com.zallevo.codensms;

/**
 * Resource identifiers for the app.
 */
public final class R {

    private R() {}

    public static final class color {
        public static int app_bg   = 0x7f020002;
        public static int icon_bg  = 0x7f020005;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;
        public static int logo                   = 0x7f040007;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_CodenSMS = 0x7f0a000a;
        private style() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        private string() {}
    }
}
