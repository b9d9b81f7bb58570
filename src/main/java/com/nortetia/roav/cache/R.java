package com.nortetia.roav.cache;

public final class R {

	//attr
     public static final class attr {
        public static final int fontProviderAuthority = 0x7f01013d;
        public static final int fontProviderPackage = 0x7f01013e;
        public static final int fontProviderQuery = 0x7f01013f;
        public static final int fontProviderCerts = 0x7f010140;
        public static final int fontProviderFetchStrategy = 0x7f010141;
        public static final int fontProviderFetchTimeout = 0x7f010142;
        public static final int font = 0x7f010144;
        public static final int fontStyle = 0x7f010143;
        public static final int fontWeight = 0x7f010145;
    }

     public static final class id {

        public static final int normal = 0x7f10002a;

        public static final int action0 = 0x7f100185;
        public static final int cancel_action = 0x7f100186;
        public static final int status_bar_latest_event_content = 0x7f100187;
        public static final int action_container = 0x7f100182;
        public static final int action_image = 0x7f100183;
        public static final int action_text = 0x7f100184;
        public static final int media_actions = 0x7f100188;
        public static final int action_divider = 0x7f100189;

        public static final int notification_main_column_container = 0x7f10018a;
        public static final int notification_main_column = 0x7f10018b;
        public static final int right_side = 0x7f10018c;
        public static final int time = 0x7f10018d;
        public static final int chronometer = 0x7f10018e;
        public static final int info = 0x7f10018f;
        public static final int notification_background = 0x7f100190;
        public static final int actions = 0x7f100191;
        public static final int icon_group = 0x7f100192;
        public static final int end_padder = 0x7f100194;
        public static final int right_icon = 0x7f100193;

        public static final int forever = 0x7f100052;
        public static final int icon = 0x7f100081;
        public static final int line1 = 0x7f100007;
        public static final int line3 = 0x7f100008;
        public static final int tag_transition_group = 0x7f100010;
        public static final int text = 0x7f100011;
        public static final int text2 = 0x7f100012;
        public static final int title = 0x7f100015;

        public static final int async = 0x7f100050;
        public static final int blocking = 0x7f100051;
        public static final int italic = 0x7f100053;
    }

     public static final class drawable {
        public static final int notification_template_icon_bg = 0x7f020177;
        public static final int notification_template_icon_low_bg = 0x7f020178;

        public static final int notification_icon_background = 0x7f020132;
        public static final int notification_tile_bg = 0x7f020133;
        public static final int notification_bg = 0x7f02012c;
        public static final int notification_bg_normal_pressed = 0x7f020131;
        public static final int notify_panel_notification_icon_bg = 0x7f020134;

        public static final int notification_action_background = 0x7f02012b;
        public static final int notification_bg_low = 0x7f02012d;
        public static final int notification_bg_low_pressed = 0x7f02012f;
        public static final int notification_bg_low_normal = 0x7f02012e;
        public static final int notification_bg_normal = 0x7f020130;
    }

     public static final class dimen {
        public static final int compat_control_corner_material = 0x7f0a007f;
        public static final int notification_small_icon_size_as_large = 0x7f0a00da;
        public static final int notification_small_icon_background_padding = 0x7f0a00d9;

        public static final int notification_large_icon_height = 0x7f0a00d6;
        public static final int notification_large_icon_width = 0x7f0a00d7;
        public static final int notification_main_column_padding_top = 0x7f0a001c;
        public static final int notification_media_narrow_margin = 0x7f0a001d;
        public static final int notification_right_side_padding_top = 0x7f0a0019;
        public static final int notification_action_icon_size = 0x7f0a00d3;
        public static final int notification_action_text_size = 0x7f0a00d4;
        public static final int notification_subtext_size = 0x7f0a00db;
        public static final int notification_top_pad = 0x7f0a00dc;
        public static final int notification_top_pad_large_text = 0x7f0a00dd;

        public static final int notification_content_margin_start = 0x7f0a001b;
        public static final int notification_right_icon_size = 0x7f0a00d8;
        public static final int notification_big_circle_margin = 0x7f0a00d5;

        public static final int compat_button_padding_horizontal_material = 0x7f0a007d;
        public static final int compat_button_inset_horizontal_material = 0x7f0a007b;
        public static final int compat_button_inset_vertical_material = 0x7f0a007c;
        public static final int compat_button_padding_vertical_material = 0x7f0a007e;
    }

     public static final class color {
        public static final int notification_material_background_media_default_color = 0x7f0e007b;

        public static final int notification_icon_bg_color = 0x7f0e007a;
        public static final int ripple_material_light = 0x7f0e008c;
        public static final int secondary_text_default_material_dark = 0x7f0e008d;

        public static final int secondary_text_default_material_light = 0x7f0e008e;
        public static final int primary_text_default_material_dark = 0x7f0e0084;
        public static final int notification_action_color_filter = 0x7f0e0000;
    }

     public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0c0000;
    }

     public static final class layout {
        public static final int notification_template_custom_big = 0x7f04007e;
        public static final int notification_action = 0x7f040076;
        public static final int notification_action_tombstone = 0x7f040077;
        public static final int notification_template_media_custom = 0x7f040082;
        public static final int notification_template_icon_group = 0x7f04007f;
        public static final int notification_template_part_time = 0x7f040084;
        public static final int notification_media_action = 0x7f040078;
        public static final int notification_media_cancel_action = 0x7f040079;
        public static final int notification_template_big_media = 0x7f04007a;
        public static final int notification_template_big_media_custom = 0x7f04007b;
        public static final int notification_template_big_media_narrow = 0x7f04007c;
        public static final int notification_template_big_media_narrow_custom = 0x7f04007d;
        public static final int notification_template_lines_media = 0x7f040080;
        public static final int notification_template_media = 0x7f040081;
        public static final int notification_template_part_chronometer = 0x7f040083;

    }

     public static final class styleable {
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_font = 0x00000004;
        public static final int FontFamilyFont_fontStyle = 0x00000003;

        public static final int[] FontFamily = { 0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141, 0x7f010142 };
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f010143, 0x7f010144, 0x7f010145 };

        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderCerts = 3;
    }

     public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0d0005;
        public static final int status_bar_notification_info_maxnum = 0x7f0d000a;
    }

     public static final class string {

        public static final int app_name = 0x7f09007a;
        public static final int status_bar_notification_info_overflow = 0x7f09003c;
    }

     public static final class style {

        /**Notification styles*/
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b0091;
        /**Notification styles*/
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b0092;
        /**Notification styles*/
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0129;
        /**Notification styles*/
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b012a;


        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b008f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b0090;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0b008e;
        public static final int TextAppearance_Compat_Notification = 0x7f0b008b;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b008c;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b008d;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b0093;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b0094;
    }

}
