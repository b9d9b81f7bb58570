package com.nortetia.roav.auth.google;

public final class R {

    public static final class attr {

        public static final int buttonSize = 2130772440;
        public static final int circleCrop = 2130772300;
        public static final int colorScheme = 2130772441;
        public static final int imageAspectRatio = 2130772299;
        public static final int imageAspectRatioAdjust = 2130772298;
        public static final int scopeUris = 2130772442;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131624121;
        public static final int common_google_signin_btn_text_dark_default = 2131623937;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623938;
        public static final int common_google_signin_btn_text_dark_focused = 2131623939;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623940;
        public static final int common_google_signin_btn_text_light = 2131624122;
        public static final int common_google_signin_btn_text_light_default = 2131623941;
        public static final int common_google_signin_btn_text_light_disabled = 2131623942;
        public static final int common_google_signin_btn_text_light_focused = 2131623943;
        public static final int common_google_signin_btn_text_light_pressed = 2131623944;
        public static final int common_google_signin_btn_tint = 2131624123;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2130837665;
        public static final int common_google_signin_btn_icon_dark = 2130837666;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837667;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837668;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837669;
        public static final int common_google_signin_btn_icon_disabled = 2130837670;
        public static final int common_google_signin_btn_icon_light = 2130837671;
        public static final int common_google_signin_btn_icon_light_focused = 2130837672;
        public static final int common_google_signin_btn_icon_light_normal = 2130837673;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837674;
        public static final int common_google_signin_btn_text_dark = 2130837675;
        public static final int common_google_signin_btn_text_dark_focused = 2130837676;
        public static final int common_google_signin_btn_text_dark_normal = 2130837677;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837678;
        public static final int common_google_signin_btn_text_disabled = 2130837679;
        public static final int common_google_signin_btn_text_light = 2130837680;
        public static final int common_google_signin_btn_text_light_focused = 2130837681;
        public static final int common_google_signin_btn_text_light_normal = 2130837682;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837683;
        public static final int googleg_disabled_color_18 = 2130837719;
        public static final int googleg_standard_color_18 = 2130837720;
    }

    public static final class id {

        public static final int adjust_height = 2131755094;
        public static final int adjust_width = 2131755095;
        public static final int auto = 2131755071;
        public static final int dark = 2131755114;
        public static final int icon_only = 2131755111;
        public static final int light = 2131755115;
        public static final int none = 2131755045;
        public static final int standard = 2131755112;
        public static final int wide = 2131755113;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131558407;
    }

    public static final class string {

        public static final int common_google_play_services_enable_button = 2131296296;
        public static final int common_google_play_services_enable_text = 2131296297;
        public static final int common_google_play_services_enable_title = 2131296298;
        public static final int common_google_play_services_install_button = 2131296299;
        public static final int common_google_play_services_install_text = 2131296300;
        public static final int common_google_play_services_install_title = 2131296301;
        public static final int common_google_play_services_notification_channel_name = 2131296302;
        public static final int common_google_play_services_notification_ticker = 2131296303;
        public static final int common_google_play_services_unknown_issue = 2131296304;
        public static final int common_google_play_services_unsupported_text = 2131296305;
        public static final int common_google_play_services_update_button = 2131296306;
        public static final int common_google_play_services_update_text = 2131296307;
        public static final int common_google_play_services_update_title = 2131296308;
        public static final int common_google_play_services_updating_text = 2131296309;
        public static final int common_google_play_services_wear_update_text = 2131296310;
        public static final int common_open_on_phone = 2131296311;
        public static final int common_signin_button_text = 2131296312;
        public static final int common_signin_button_text_long = 2131296313;
    }

    public static final class styleable {

        public static final int[] LoadingImageView = {2130772298, 2130772299, 2130772300};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130772440, 2130772441, 2130772442};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
