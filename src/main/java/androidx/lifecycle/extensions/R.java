package androidx.lifecycle.extensions;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fragment_fast_out_extra_slow_in = 0x7f010018;

        private anim() {
        }
    }

    public static final class attr {
        public static int alpha = 0x7f040053;
        public static int font = 0x7f0400ca;
        public static int fontProviderAuthority = 0x7f0400cc;
        public static int fontProviderCerts = 0x7f0400cd;
        public static int fontProviderFetchStrategy = 0x7f0400ce;
        public static int fontProviderFetchTimeout = 0x7f0400cf;
        public static int fontProviderPackage = 0x7f0400d0;
        public static int fontProviderQuery = 0x7f0400d1;
        public static int fontStyle = 0x7f0400d3;
        public static int fontVariationSettings = 0x7f0400d4;
        public static int fontWeight = 0x7f0400d5;
        public static int ttcIndex = 0x7f040174;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f0600a5;
        public static int notification_icon_bg_color = 0x7f0600a6;
        public static int ripple_material_light = 0x7f0600b1;
        public static int secondary_text_default_material_light = 0x7f0600b3;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f070091;
        public static int compat_button_inset_vertical_material = 0x7f070092;
        public static int compat_button_padding_horizontal_material = 0x7f070093;
        public static int compat_button_padding_vertical_material = 0x7f070094;
        public static int compat_control_corner_material = 0x7f070095;
        public static int compat_notification_large_icon_max_height = 0x7f070096;
        public static int compat_notification_large_icon_max_width = 0x7f070097;
        public static int notification_action_icon_size = 0x7f0700d2;
        public static int notification_action_text_size = 0x7f0700d3;
        public static int notification_big_circle_margin = 0x7f0700d4;
        public static int notification_content_margin_start = 0x7f0700d5;
        public static int notification_large_icon_height = 0x7f0700d6;
        public static int notification_large_icon_width = 0x7f0700d7;
        public static int notification_main_column_padding_top = 0x7f0700d8;
        public static int notification_media_narrow_margin = 0x7f0700d9;
        public static int notification_right_icon_size = 0x7f0700da;
        public static int notification_right_side_padding_top = 0x7f0700db;
        public static int notification_small_icon_background_padding = 0x7f0700dc;
        public static int notification_small_icon_size_as_large = 0x7f0700dd;
        public static int notification_subtext_size = 0x7f0700de;
        public static int notification_top_pad = 0x7f0700df;
        public static int notification_top_pad_large_text = 0x7f0700e0;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f080130;
        public static int notification_bg = 0x7f080131;
        public static int notification_bg_low = 0x7f080132;
        public static int notification_bg_low_normal = 0x7f080133;
        public static int notification_bg_low_pressed = 0x7f080134;
        public static int notification_bg_normal = 0x7f080135;
        public static int notification_bg_normal_pressed = 0x7f080136;
        public static int notification_icon_background = 0x7f080137;
        public static int notification_template_icon_bg = 0x7f080138;
        public static int notification_template_icon_low_bg = 0x7f080139;
        public static int notification_tile_bg = 0x7f08013a;
        public static int notify_panel_notification_icon_bg = 0x7f08013b;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 0x7f0a0009;
        public static int accessibility_custom_action_0 = 0x7f0a000a;
        public static int accessibility_custom_action_1 = 0x7f0a000b;
        public static int accessibility_custom_action_10 = 0x7f0a000c;
        public static int accessibility_custom_action_11 = 0x7f0a000d;
        public static int accessibility_custom_action_12 = 0x7f0a000e;
        public static int accessibility_custom_action_13 = 0x7f0a000f;
        public static int accessibility_custom_action_14 = 0x7f0a0010;
        public static int accessibility_custom_action_15 = 0x7f0a0011;
        public static int accessibility_custom_action_16 = 0x7f0a0012;
        public static int accessibility_custom_action_17 = 0x7f0a0013;
        public static int accessibility_custom_action_18 = 0x7f0a0014;
        public static int accessibility_custom_action_19 = 0x7f0a0015;
        public static int accessibility_custom_action_2 = 0x7f0a0016;
        public static int accessibility_custom_action_20 = 0x7f0a0017;
        public static int accessibility_custom_action_21 = 0x7f0a0018;
        public static int accessibility_custom_action_22 = 0x7f0a0019;
        public static int accessibility_custom_action_23 = 0x7f0a001a;
        public static int accessibility_custom_action_24 = 0x7f0a001b;
        public static int accessibility_custom_action_25 = 0x7f0a001c;
        public static int accessibility_custom_action_26 = 0x7f0a001d;
        public static int accessibility_custom_action_27 = 0x7f0a001e;
        public static int accessibility_custom_action_28 = 0x7f0a001f;
        public static int accessibility_custom_action_29 = 0x7f0a0020;
        public static int accessibility_custom_action_3 = 0x7f0a0021;
        public static int accessibility_custom_action_30 = 0x7f0a0022;
        public static int accessibility_custom_action_31 = 0x7f0a0023;
        public static int accessibility_custom_action_4 = 0x7f0a0024;
        public static int accessibility_custom_action_5 = 0x7f0a0025;
        public static int accessibility_custom_action_6 = 0x7f0a0026;
        public static int accessibility_custom_action_7 = 0x7f0a0027;
        public static int accessibility_custom_action_8 = 0x7f0a0028;
        public static int accessibility_custom_action_9 = 0x7f0a0029;
        public static int action_container = 0x7f0a0032;
        public static int action_divider = 0x7f0a0034;
        public static int action_image = 0x7f0a0035;
        public static int action_text = 0x7f0a003c;
        public static int actions = 0x7f0a003d;
        public static int async = 0x7f0a0087;
        public static int blocking = 0x7f0a008f;
        public static int chronometer = 0x7f0a00a7;
        public static int dialog_button = 0x7f0a00c3;
        public static int forever = 0x7f0a00d9;
        public static int fragment_container_view_tag = 0x7f0a00da;
        public static int icon = 0x7f0a00ff;
        public static int icon_group = 0x7f0a0100;
        public static int info = 0x7f0a0106;
        public static int italic = 0x7f0a0115;
        public static int line1 = 0x7f0a011c;
        public static int line3 = 0x7f0a011d;
        public static int normal = 0x7f0a0131;
        public static int notification_background = 0x7f0a0132;
        public static int notification_main_column = 0x7f0a0133;
        public static int notification_main_column_container = 0x7f0a0134;
        public static int right_icon = 0x7f0a0148;
        public static int right_side = 0x7f0a0149;
        public static int tag_accessibility_actions = 0x7f0a0181;
        public static int tag_accessibility_clickable_spans = 0x7f0a0182;
        public static int tag_accessibility_heading = 0x7f0a0183;
        public static int tag_accessibility_pane_title = 0x7f0a0184;
        public static int tag_screen_reader_focusable = 0x7f0a0188;
        public static int tag_transition_group = 0x7f0a018a;
        public static int tag_unhandled_key_event_manager = 0x7f0a018b;
        public static int tag_unhandled_key_listeners = 0x7f0a018c;
        public static int text = 0x7f0a018e;
        public static int text2 = 0x7f0a018f;
        public static int time = 0x7f0a0194;
        public static int title = 0x7f0a0195;
        public static int visible_removing_fragment_view_tag = 0x7f0a01b3;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f0b0009;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 0x7f0d0033;
        public static int notification_action = 0x7f0d0050;
        public static int notification_action_tombstone = 0x7f0d0051;
        public static int notification_template_custom_big = 0x7f0d0058;
        public static int notification_template_icon_group = 0x7f0d0059;
        public static int notification_template_part_chronometer = 0x7f0d005d;
        public static int notification_template_part_time = 0x7f0d005e;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f1200c7;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f130115;
        public static int TextAppearance_Compat_Notification_Info = 0x7f130116;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f130118;
        public static int TextAppearance_Compat_Notification_Time = 0x7f13011b;
        public static int TextAppearance_Compat_Notification_Title = 0x7f13011d;
        public static int Widget_Compat_NotificationActionContainer = 0x7f130190;
        public static int Widget_Compat_NotificationActionText = 0x7f130191;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static int FontFamily_fontProviderPackage = 0x00000004;
        public static int FontFamily_fontProviderQuery = 0x00000005;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000006;
        public static int FragmentContainerView_android_name = 0x00000000;
        public static int FragmentContainerView_android_tag = 0x00000001;
        public static int Fragment_android_id = 0x00000001;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 0x00000002;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = {0x010101a5, 0x0101031f, 0x01010647, 0x7f040053, 0x7f0400e8};
        public static int[] FontFamily = {0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400d1, 0x7f0400d2};
        public static int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400ca, 0x7f0400d3, 0x7f0400d4, 0x7f0400d5, 0x7f040174};
        public static int[] Fragment = {0x01010003, 0x010100d0, 0x010100d1};
        public static int[] FragmentContainerView = {0x01010003, 0x010100d1};
        public static int[] GradientColor = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
        public static int[] GradientColorItem = {0x010101a5, 0x01010514};

        private styleable() {
        }
    }
}
