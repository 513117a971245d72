package com.greedygame.android;

public final class R {
    public static final class anim {
        public static final int fade_in = 0x7f040000;
        public static final int fade_out = 0x7f040001;
        public static final int scale_down = 0x7f040002;
        public static final int scale_up = 0x7f040003;
    }
    public static final class animator {
        public static final int fade_in = 0x7f050000;
        public static final int fade_out = 0x7f050001;
    }
    public static final class color {
        public static final int black = 0x7f09001e;
        public static final int darkred = 0x7f09001f;
    }
    public static final class drawable {
        public static final int mute_off = 0x7f020038;
        public static final int mute_on = 0x7f020039;
        public static final int mute_selector = 0x7f02003a;
        public static final int replay = 0x7f02003d;
    }
    public static final class id {
        public static final int container = 0x7f0a002d;
        public static final int engagement_frame = 0x7f0a002c;
    }
    public static final class layout {
        public static final int alertlayout = 0x7f030000;
        public static final int float_main = 0x7f030002;
    }
    public static final class string {
        public static final int greedygame_jenkins_build = 0x7f08002c;
        public static final int greedygame_sdk_verison = 0x7f08002d;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070005;
        public static final int AppTheme = 0x7f070006;
        public static final int Theme_Transparent = 0x7f070007;
    }
}
