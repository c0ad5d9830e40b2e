package com.tellevo.apk;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f040007;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f0c0000;
    }

    public static final class color {
        private color() {}
        public static int brand_charcoal = 0x7f020002;
        public static int brand_linen    = 0x7f020003;
        public static int brand_rust     = 0x7f020004;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int tagline  = 0x7f090054;
    }

    public static final class style {
        private style() {}
        public static int Theme_Erq = 0x7f0a000a;
    }
}
