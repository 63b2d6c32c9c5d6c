package com.quadabex.SpiritLevelCamera;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int center=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int AdjustBtn=0x7f070002;
        public static final int CancelBtn=0x7f070003;
        public static final int SetBtn=0x7f070001;
        public static final int adView=0x7f070004;
        public static final int menu_settings=0x7f070005;
        public static final int preview_container=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int adjust=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f040005;
        public static final int menu_settings=0x7f040001;
        public static final int msgAdjust1=0x7f040007;
        public static final int msgAdjust2=0x7f040008;
        public static final int msgAdjust3=0x7f040009;
        public static final int msgAdjust4=0x7f04000a;
        public static final int msgAdjustFailure=0x7f04000c;
        public static final int msgAdjustSuccess=0x7f04000b;
        public static final int msgDoInit=0x7f040006;
        public static final int msgTooLean=0x7f04000d;
        public static final int set=0x7f040004;
        public static final int space=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
