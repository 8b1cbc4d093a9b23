package com.example.testandroid;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int layout_bg=0x7f02006e;
        public static final int wheel_bg=0x7f0200af;
        public static final int wheel_val=0x7f0200b0;
    }
    public static final class id {
        public static final int action_settings=0x7f0901ad;
        public static final int btn_getip=0x7f090153;
        public static final int day=0x7f09019c;
        public static final int et_phonenumber=0x7f09014a;
        public static final int hour=0x7f09019d;
        public static final int lt_so=0x7f090154;
        public static final int mins=0x7f09019e;
        public static final int sb_sk=0x7f09014c;
        public static final int text=0x7f09015c;
        public static final int time=0x7f090193;
        public static final int time2_monthday=0x7f09019b;
        public static final int time2_weekday=0x7f09019a;
        public static final int timePicker1=0x7f09014d;
        public static final int tv_value=0x7f09014b;
        public static final int txt=0x7f09015b;
        public static final int txt_ipaddress=0x7f090152;
    }
    public static final class layout {
        public static final int activity_main=0x7f030007;
        public static final int acy_dialog=0x7f030021;
        public static final int acy_phonenumber=0x7f030022;
        public static final int acy_seekbarvalue=0x7f030023;
        public static final int acy_timedate=0x7f030024;
        public static final int ipaddress=0x7f030028;
        public static final int line=0x7f03002c;
        public static final int time2_day=0x7f030041;
        public static final int time2_layout=0x7f030042;
        public static final int time_layout=0x7f030043;
        public static final int wheel_text_hour=0x7f030044;
        public static final int wheel_text_min=0x7f030045;
    }
    public static final class menu {
        public static final int main=0x7f0c0003;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
