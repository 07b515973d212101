package torromex.FeedbackLib;

public final class R {
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int alarms_icon=0x7f020003;
        public static final int annoying_icon=0x7f020004;
        public static final int baby_icon=0x7f020005;
        public static final int back_gallery=0x7f020008;
        public static final int bouncyball_icon=0x7f02000a;
        public static final int censored_icon=0x7f020015;
        public static final int donotshow=0x7f020033;
        public static final int eteacher_male=0x7f020039;
        public static final int feedback=0x7f02003c;
        public static final int flyingmice_icon=0x7f02003d;
        public static final int funny_icon=0x7f02003e;
        public static final int getpro=0x7f02003f;
        public static final int givestars=0x7f020040;
        public static final int horror_icon=0x7f020042;
        public static final int icon=0x7f02004a;
        public static final int later=0x7f02004f;
        public static final int lovedice_icon=0x7f020051;
        public static final int mail=0x7f020052;
        public static final int minimini_icon=0x7f020058;
        public static final int more=0x7f020059;
        public static final int more_app=0x7f02005a;
        public static final int mosqito_icon=0x7f02005b;
        public static final int naked_icon=0x7f02005f;
        public static final int rate=0x7f02006a;
        public static final int scarymaze_icon=0x7f02006d;
        public static final int scream_icon=0x7f02006e;
        public static final int screenmaze_icon=0x7f02006f;
        public static final int sexy_icon=0x7f020070;
        public static final int talkingdino_icon=0x7f020087;
        public static final int talkingmouse_icon=0x7f020088;
        public static final int toilet_icon=0x7f020090;
        public static final int traffic_icon=0x7f020091;
        public static final int ultrasound_icon=0x7f020092;
        public static final int vibrator_icon=0x7f02009b;
        public static final int war_icon=0x7f02009c;
        public static final int xray_icon=0x7f02009d;
    }
    public static final class id {
        public static final int TextView01=0x7f090034;
        public static final int TextView_independent=0x7f090030;
        public static final int aboutButton=0x7f090067;
        public static final int changeImage=0x7f090068;
        public static final int changeMenu=0x7f090064;
        public static final int donotshow_imageView=0x7f090038;
        public static final int et_button=0x7f090033;
        public static final int fat=0x7f09006b;
        public static final int feedbackButton=0x7f090065;
        public static final int funny_button=0x7f090045;
        public static final int getpro_imageView=0x7f090035;
        public static final int later_imageView=0x7f090037;
        public static final int levelsMenu=0x7f090069;
        public static final int like_button=0x7f09004d;
        public static final int linearLayout1=0x7f090036;
        public static final int man=0x7f09006c;
        public static final int moreButton=0x7f090066;
        public static final int problem_button=0x7f09003b;
        public static final int rate_imageView=0x7f090031;
        public static final int sexy=0x7f09006a;
        public static final int sexy_button=0x7f090046;
        public static final int textView1=0x7f09001a;
        public static final int textView_napis=0x7f090032;
        public static final int traffic_button=0x7f090047;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int feedback=0x7f030005;
        public static final int goback=0x7f030008;
        public static final int independent=0x7f03000a;
        public static final int main=0x7f03000c;
        public static final int moreapps=0x7f03000f;
        public static final int rate=0x7f030011;
        public static final int thankyou=0x7f030016;
    }
    public static final class menu {
        public static final int intructionmenu=0x7f0d0000;
        public static final int mymenu=0x7f0d0001;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
}
