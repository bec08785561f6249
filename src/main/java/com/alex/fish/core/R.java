package com.alex.fish.core;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131296256;
        public static final int status_bar_notification_info_overflow = 2131296266;
        public static final int umeng_socialize_sharetodouban = 2131296267;
        public static final int umeng_socialize_sharetolinkin = 2131296268;
        public static final int umeng_socialize_sharetorenren = 2131296269;
        public static final int umeng_socialize_sharetosina = 2131296270;
        public static final int umeng_socialize_sharetotencent = 2131296271;
        public static final int umeng_socialize_sharetotwitter = 2131296272;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130771975, 2130771982, 2130771983};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130771975;
        public static final int fontProviderAuthority = 2130771976;
        public static final int fontProviderCerts = 2130771977;
        public static final int fontProviderFetchStrategy = 2130771978;
        public static final int fontProviderFetchTimeout = 2130771979;
        public static final int fontProviderPackage = 2130771980;
        public static final int fontProviderQuery = 2130771981;
        public static final int fontStyle = 2130771982;
        public static final int fontWeight = 2130771983;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2130903053;
        public static final int notification_icon_bg_color = 2130903054;
        public static final int primary_text_default_material_dark = 2130903056;
        public static final int ripple_material_light = 2130903057;
        public static final int secondary_text_default_material_dark = 2130903058;
        public static final int secondary_text_default_material_light = 2130903059;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130837504;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2130968578;
        public static final int compat_button_inset_vertical_material = 2130968579;
        public static final int compat_button_padding_horizontal_material = 2130968580;
        public static final int compat_button_padding_vertical_material = 2130968581;
        public static final int compat_control_corner_material = 2130968582;
        public static final int notification_action_icon_size = 2130968583;
        public static final int notification_action_text_size = 2130968584;
        public static final int notification_big_circle_margin = 2130968585;
        public static final int notification_content_margin_start = 2130968586;
        public static final int notification_large_icon_height = 2130968587;
        public static final int notification_large_icon_width = 2130968588;
        public static final int notification_main_column_padding_top = 2130968589;
        public static final int notification_media_narrow_margin = 2130968590;
        public static final int notification_right_icon_size = 2130968591;
        public static final int notification_right_side_padding_top = 2130968592;
        public static final int notification_small_icon_background_padding = 2130968593;
        public static final int notification_small_icon_size_as_large = 2130968594;
        public static final int notification_subtext_size = 2130968595;
        public static final int notification_top_pad = 2130968596;
        public static final int notification_top_pad_large_text = 2130968597;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131034114;
        public static final int notification_bg = 2131034115;
        public static final int notification_bg_low = 2131034116;
        public static final int notification_bg_low_normal = 2131034117;
        public static final int notification_bg_low_pressed = 2131034118;
        public static final int notification_bg_normal = 2131034119;
        public static final int notification_bg_normal_pressed = 2131034120;
        public static final int notification_icon_background = 2131034121;
        public static final int notification_template_icon_bg = 2131034122;
        public static final int notification_template_icon_low_bg = 2131034123;
        public static final int notification_tile_bg = 2131034124;
        public static final int notify_panel_notification_icon_bg = 2131034125;
        public static final int umeng_socialize_back_icon = 2131034127;
        public static final int umeng_socialize_btn_bg = 2131034128;
        public static final int umeng_socialize_copy = 2131034129;
        public static final int umeng_socialize_copyurl = 2131034130;
        public static final int umeng_socialize_delete = 2131034131;
        public static final int umeng_socialize_edit_bg = 2131034132;
        public static final int umeng_socialize_fav = 2131034133;
        public static final int umeng_socialize_menu_default = 2131034134;
        public static final int umeng_socialize_more = 2131034135;
        public static final int umeng_socialize_qq = 2131034136;
        public static final int umeng_socialize_qzone = 2131034137;
        public static final int umeng_socialize_share_music = 2131034138;
        public static final int umeng_socialize_share_video = 2131034139;
        public static final int umeng_socialize_share_web = 2131034140;
        public static final int umeng_socialize_wechat = 2131034141;
        public static final int umeng_socialize_wxcircle = 2131034142;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int async = 2131099654;
        public static final int blocking = 2131099656;
        public static final int chronometer = 2131099662;
        public static final int forever = 2131099667;
        public static final int icon = 2131099671;
        public static final int icon_group = 2131099672;
        public static final int info = 2131099673;
        public static final int italic = 2131099675;
        public static final int line1 = 2131099681;
        public static final int line3 = 2131099682;
        public static final int none = 2131099684;
        public static final int normal = 2131099685;
        public static final int notification_background = 2131099686;
        public static final int notification_main_column = 2131099687;
        public static final int notification_main_column_container = 2131099688;
        public static final int progress_bar_parent = 2131099692;
        public static final int right_icon = 2131099694;
        public static final int right_side = 2131099695;
        public static final int root = 2131099696;
        public static final int socialize_image_view = 2131099697;
        public static final int socialize_text_view = 2131099698;
        public static final int tag_transition_group = 2131099704;
        public static final int text = 2131099705;
        public static final int text2 = 2131099706;
        public static final int time = 2131099708;
        public static final int title = 2131099709;
        public static final int umeng_back = 2131099713;
        public static final int umeng_del = 2131099714;
        public static final int umeng_image_edge = 2131099715;
        public static final int umeng_share_btn = 2131099716;
        public static final int umeng_share_icon = 2131099717;
        public static final int umeng_socialize_follow = 2131099718;
        public static final int umeng_socialize_follow_check = 2131099719;
        public static final int umeng_socialize_share_bottom_area = 2131099720;
        public static final int umeng_socialize_share_edittext = 2131099721;
        public static final int umeng_socialize_share_titlebar = 2131099722;
        public static final int umeng_socialize_share_word_num = 2131099723;
        public static final int umeng_socialize_titlebar = 2131099724;
        public static final int umeng_title = 2131099725;
        public static final int umeng_web_title = 2131099726;
        public static final int webView = 2131099727;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131165184;
        public static final int status_bar_notification_info_maxnum = 2131165185;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131230723;
        public static final int notification_action_tombstone = 2131230724;
        public static final int notification_template_custom_big = 2131230731;
        public static final int notification_template_icon_group = 2131230732;
        public static final int notification_template_part_chronometer = 2131230736;
        public static final int notification_template_part_time = 2131230737;
        public static final int socialize_share_menu_item = 2131230738;
        public static final int umeng_socialize_oauth_dialog = 2131230740;
        public static final int umeng_socialize_share = 2131230741;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131361793;
        public static final int TextAppearance_Compat_Notification_Info = 2131361794;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361796;
        public static final int TextAppearance_Compat_Notification_Time = 2131361799;
        public static final int TextAppearance_Compat_Notification_Title = 2131361801;
        public static final int Theme_UMDefault = 2131361803;
        public static final int Widget_Compat_NotificationActionContainer = 2131361804;
        public static final int Widget_Compat_NotificationActionText = 2131361805;
        public static final int umeng_socialize_popup_dialog = 2131361806;
    }

    public static final class xml {
        private xml() {
        }

        public static final int core_file_paths = 2131492864;
    }
}
