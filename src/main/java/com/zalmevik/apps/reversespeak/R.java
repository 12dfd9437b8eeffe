package com.zalmevik.apps.reversespeak;

public final class R {
    private R() {}

    public static final class anim {
        public static int center = 2130771992;
        public static int floating = 2130771997;
        public static int floating2 = 2130771998;
        public static int pb_to_pos2 = 2130772013;
        public static int rotate = 2130772014;
        public static int slide_in_left = 2130772015;
        public static int slide_in_right = 2130772016;
        public static int slide_out_left = 2130772017;
        public static int slide_out_right = 2130772018;
        public static int wobble = 2130772019;
        public static int wobble2 = 2130772020;
        public static int y_translation_of_buttons_down = 2130772021;
        public static int y_translation_of_buttons_up = 2130772022;

        private anim() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int dark_brown = 2131034173;
        public static int dark_gray = 2131034174;
        public static int purple_200 = 2131034856;
        public static int purple_500 = 2131034857;
        public static int purple_700 = 2131034858;
        public static int teal_200 = 2131034871;
        public static int teal_700 = 2131034872;
        public static int white = 2131034875;

        private color() {}
    }

    public static final class drawable {
        public static int arrowup = 2131165306;
        public static int backwards_off = 2131165309;
        public static int backwards_on = 2131165310;
        public static int baseline_keyboard_double_arrow_left_24 = 2131165311;
        public static int baseline_keyboard_double_arrow_left_24png = 2131165312;
        public static int baseline_settings_24 = 2131165313;
        public static int custom_progress_bg = 2131165341;
        public static int forwards_off = 2131165347;
        public static int forwards_on = 2131165348;
        public static int ic_launcher = 2131165355;
        public static int iv_share_off = 2131165364;
        public static int iv_share_on = 2131165365;
        public static int microphone_off = 2131165387;
        public static int tapthemic = 2131165438;

        private drawable() {}
    }

    public static final class font {
        public static int font_resource = 2131230720;
        public static int shadowsintolightregular = 2131230721;
        public static int sofiasans = 2131230722;

        private font() {}
    }

    public static final class id {
        public static int adView = 2131296326;
        public static int gdpr = 2131296463;
        public static int imageView = 2131296485;
        public static int iv_backward = 2131296494;
        public static int iv_forward = 2131296495;
        public static int iv_nextOption = 2131296496;
        public static int iv_settings = 2131296497;
        public static int iv_share = 2131296498;
        public static int linearLayout2 = 2131296510;
        public static int main_slider = 2131296514;
        public static int main_sliderVal = 2131296515;
        public static int progressBar = 2131296614;
        public static int textView2 = 2131296723;
        public static int timerText = 2131296734;
        public static int toggleMic = 2131296739;
        public static int tv1 = 2131296751;
        public static int tv2 = 2131296752;
        public static int tv3 = 2131296753;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_settings = 2131492893;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int back = 2131755038;
        public static int consent_revocation = 2131755067;
        public static int max_recording_time = 2131755117;
        public static int settings = 2131755209;

        private string() {}
    }

    public static final class style {
        public static int Theme_Progressbar = 2131821161;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int provider_paths = 2131951620;

        private xml() {}
    }
}
