/*
 * Holds integer resource identifiers as compile-time constants in two nested holder classes, with
 * no methods and no instance state. DrawableIds gives each drawable name a distinct int, numbered
 * one after another in ascending name order. StyleableIds pairs each attribute-group array of ids
 * with index constants that give each attribute's position in that array, so a lookup takes the
 * group's array and reads it at the matching index. The int fields are constant expressions, so
 * Java copies their values into any class that references them, while the arrays are ordinary
 * objects read at run time.
 */
package com.netease.cclivetv;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, and final keeps it from
 * being extended.
 */
public final class ResourceIds {
    /**
     * Has 210 constants running without gaps from 2131099648 to 2131099857, one step per field, in
     * ascending string order of the names. That order is why neighbouring ids carry unrelated
     * names, and why a name added in the middle would shift every id after it by one.
     */
    public static final class DrawableIds {
        /**
         * Sets the base of the block; each following field is one more, so bg_circle_color_0093fb
         * two fields later is 2131099648 + 2 = 2131099650.
         */
        public static final int bg_banner_focus_border = 2131099648;
        public static final int bg_category_tab_selected_line = 2131099649;
        public static final int bg_circle_color_0093fb = 2131099650;
        public static final int bg_live_card_gamename = 2131099651;
        public static final int bg_live_list_title = 2131099652;
        public static final int bg_logout_btn = 2131099653;
        public static final int bg_main = 2131099654;
        public static final int bg_main_tab = 2131099655;
        public static final int bg_qrlogin_refresh_qrcode = 2131099656;
        public static final int bg_recommend_all_category = 2131099657;
        public static final int bg_recommend_follow = 2131099658;
        public static final int bg_recommend_history = 2131099659;
        public static final int bg_room_bottom_bar = 2131099660;
        public static final int bg_room_top_bar = 2131099661;
        public static final int bg_room_video = 2131099662;
        public static final int bg_room_video_loading = 2131099663;
        public static final int bg_room_video_switching = 2131099664;
        public static final int bg_search_result_layout = 2131099665;
        public static final int bg_state_loading = 2131099666;
        public static final int bg_state_loading_3thickness = 2131099667;
        public static final int bg_tab_selected_mark = 2131099668;
        public static final int bg_user_center_mask = 2131099669;
        public static final int bg_user_portrait = 2131099670;
        public static final int bg_version_update_dialog = 2131099671;
        public static final int bg_version_update_image = 2131099672;
        /**
         * The 124 face_ fields cover suffixes 0 to 60 and 1000 to 1062, sorted as text rather than
         * as numbers. So face_10 follows face_1, the whole 1000 range sits before face_11, and
         * face_2 gets 2131099748, which is base + 100, not base + 2. The suffix can't be turned
         * into an id by arithmetic; code has to name the field.
         */
        public static final int face_0 = 2131099673;
        public static final int face_1 = 2131099674;
        public static final int face_10 = 2131099675;
        /**
         * Text order puts face_1000 two steps after face_1: face_1 is 2131099674, face_10 is
         * 2131099675, and face_1000 is 2131099676.
         */
        public static final int face_1000 = 2131099676;
        public static final int face_1001 = 2131099677;
        public static final int face_1002 = 2131099678;
        public static final int face_1003 = 2131099679;
        public static final int face_1004 = 2131099680;
        public static final int face_1005 = 2131099681;
        public static final int face_1006 = 2131099682;
        public static final int face_1007 = 2131099683;
        public static final int face_1008 = 2131099684;
        public static final int face_1009 = 2131099685;
        public static final int face_1010 = 2131099686;
        public static final int face_1011 = 2131099687;
        public static final int face_1012 = 2131099688;
        public static final int face_1013 = 2131099689;
        public static final int face_1014 = 2131099690;
        public static final int face_1015 = 2131099691;
        public static final int face_1016 = 2131099692;
        public static final int face_1017 = 2131099693;
        public static final int face_1018 = 2131099694;
        public static final int face_1019 = 2131099695;
        public static final int face_1020 = 2131099696;
        public static final int face_1021 = 2131099697;
        public static final int face_1022 = 2131099698;
        public static final int face_1023 = 2131099699;
        public static final int face_1024 = 2131099700;
        public static final int face_1025 = 2131099701;
        public static final int face_1026 = 2131099702;
        public static final int face_1027 = 2131099703;
        public static final int face_1028 = 2131099704;
        public static final int face_1029 = 2131099705;
        public static final int face_1030 = 2131099706;
        public static final int face_1031 = 2131099707;
        public static final int face_1032 = 2131099708;
        public static final int face_1033 = 2131099709;
        public static final int face_1034 = 2131099710;
        public static final int face_1035 = 2131099711;
        public static final int face_1036 = 2131099712;
        public static final int face_1037 = 2131099713;
        public static final int face_1038 = 2131099714;
        public static final int face_1039 = 2131099715;
        public static final int face_1040 = 2131099716;
        public static final int face_1041 = 2131099717;
        public static final int face_1042 = 2131099718;
        public static final int face_1043 = 2131099719;
        public static final int face_1044 = 2131099720;
        public static final int face_1045 = 2131099721;
        public static final int face_1046 = 2131099722;
        public static final int face_1047 = 2131099723;
        public static final int face_1048 = 2131099724;
        public static final int face_1049 = 2131099725;
        public static final int face_1050 = 2131099726;
        public static final int face_1051 = 2131099727;
        public static final int face_1052 = 2131099728;
        public static final int face_1053 = 2131099729;
        public static final int face_1054 = 2131099730;
        public static final int face_1055 = 2131099731;
        public static final int face_1056 = 2131099732;
        public static final int face_1057 = 2131099733;
        public static final int face_1058 = 2131099734;
        public static final int face_1059 = 2131099735;
        public static final int face_1060 = 2131099736;
        public static final int face_1061 = 2131099737;
        public static final int face_1062 = 2131099738;
        /**
         * Numbering resumes with the two-digit names after face_1062, so face_11 is 2131099697 +
         * 42 = 2131099739, just one past face_1062 at 2131099738.
         */
        public static final int face_11 = 2131099739;
        public static final int face_12 = 2131099740;
        public static final int face_13 = 2131099741;
        public static final int face_14 = 2131099742;
        public static final int face_15 = 2131099743;
        public static final int face_16 = 2131099744;
        public static final int face_17 = 2131099745;
        public static final int face_18 = 2131099746;
        public static final int face_19 = 2131099747;
        /**
         * face_2 only comes after every name that starts with face_1, here right after face_19,
         * which explains its value of 2131099748.
         */
        public static final int face_2 = 2131099748;
        public static final int face_20 = 2131099749;
        public static final int face_21 = 2131099750;
        public static final int face_22 = 2131099751;
        public static final int face_23 = 2131099752;
        public static final int face_24 = 2131099753;
        public static final int face_25 = 2131099754;
        public static final int face_26 = 2131099755;
        public static final int face_27 = 2131099756;
        public static final int face_28 = 2131099757;
        public static final int face_29 = 2131099758;
        public static final int face_3 = 2131099759;
        public static final int face_30 = 2131099760;
        public static final int face_31 = 2131099761;
        public static final int face_32 = 2131099762;
        public static final int face_33 = 2131099763;
        public static final int face_34 = 2131099764;
        public static final int face_35 = 2131099765;
        public static final int face_36 = 2131099766;
        public static final int face_37 = 2131099767;
        public static final int face_38 = 2131099768;
        public static final int face_39 = 2131099769;
        public static final int face_4 = 2131099770;
        public static final int face_40 = 2131099771;
        public static final int face_41 = 2131099772;
        public static final int face_42 = 2131099773;
        public static final int face_43 = 2131099774;
        public static final int face_44 = 2131099775;
        public static final int face_45 = 2131099776;
        public static final int face_46 = 2131099777;
        public static final int face_47 = 2131099778;
        public static final int face_48 = 2131099779;
        public static final int face_49 = 2131099780;
        public static final int face_5 = 2131099781;
        public static final int face_50 = 2131099782;
        public static final int face_51 = 2131099783;
        public static final int face_52 = 2131099784;
        public static final int face_53 = 2131099785;
        public static final int face_54 = 2131099786;
        public static final int face_55 = 2131099787;
        public static final int face_56 = 2131099788;
        public static final int face_57 = 2131099789;
        public static final int face_58 = 2131099790;
        public static final int face_59 = 2131099791;
        public static final int face_6 = 2131099792;
        public static final int face_60 = 2131099793;
        /**
         * The single-digit names from 6 to 9 each land after their two-digit siblings, so face_9
         * at 2131099796 closes the face_ block.
         */
        public static final int face_7 = 2131099794;
        public static final int face_8 = 2131099795;
        public static final int face_9 = 2131099796;
        /**
         * The icon_ names pick up directly after face_9, at 2131099797, with no gap between
         * prefixes.
         */
        public static final int icon_backspace = 2131099797;
        public static final int icon_clear = 2131099798;
        public static final int icon_feedback_add_group_qrcode = 2131099799;
        public static final int icon_history_living = 2131099800;
        public static final int icon_hot_score = 2131099801;
        public static final int icon_main_refresh = 2131099802;
        public static final int icon_main_search = 2131099803;
        public static final int icon_qrlogin_default_code = 2131099804;
        public static final int icon_qrlogin_fail = 2131099805;
        public static final int icon_qrlogin_success = 2131099806;
        /**
         * icon_rcommend_follow and icon_recommend_follow are separate fields with separate ids,
         * 2131099807 and 2131099810, so a reference to one never resolves to the other.
         */
        public static final int icon_rcommend_follow = 2131099807;
        public static final int icon_rcommend_histroy = 2131099808;
        public static final int icon_recommend_all_category = 2131099809;
        public static final int icon_recommend_follow = 2131099810;
        public static final int icon_recommend_history = 2131099811;
        public static final int icon_room_settngs_selected = 2131099812;
        public static final int icon_state_empty = 2131099813;
        public static final int icon_state_error = 2131099814;
        public static final int icon_tv_logo = 2131099815;
        public static final int icon_un_login = 2131099816;
        public static final int img_feedback_step1 = 2131099817;
        public static final int img_feedback_step2 = 2131099818;
        public static final int img_feedback_step3 = 2131099819;
        public static final int img_game_recommend_default_res = 2131099820;
        public static final int layout_start_pic = 2131099821;
        public static final int live_img_game_default_res = 2131099822;
        public static final int login_img_qq = 2131099823;
        public static final int login_img_weibo = 2131099824;
        public static final int login_img_weixin = 2131099825;
        /**
         * logo sorts before logo_channel_dangbei because a name that is a prefix of another comes
         * first, giving 2131099826 and 2131099827.
         */
        public static final int logo = 2131099826;
        public static final int logo_channel_dangbei = 2131099827;
        public static final int logo_main_page = 2131099828;
        public static final int logo_start = 2131099829;
        /**
         * The notification_ entries keep the same text ordering: notification_bg at 2131099831
         * comes before its longer variants notification_bg_low and the rest.
         */
        public static final int notification_action_background = 2131099830;
        public static final int notification_bg = 2131099831;
        public static final int notification_bg_low = 2131099832;
        public static final int notification_bg_low_normal = 2131099833;
        public static final int notification_bg_low_pressed = 2131099834;
        public static final int notification_bg_normal = 2131099835;
        public static final int notification_bg_normal_pressed = 2131099836;
        public static final int notification_icon_background = 2131099837;
        public static final int notification_template_icon_bg = 2131099838;
        public static final int notification_template_icon_low_bg = 2131099839;
        public static final int notification_tile_bg = 2131099840;
        public static final int notify_panel_notification_icon_bg = 2131099841;
        /**
         * The selector_ names follow the notify_ entry at 2131099842 and run to
         * selector_tab_font_color2 at 2131099856.
         */
        public static final int selector_back_to_top_btn_bg = 2131099842;
        public static final int selector_banner_text_bg = 2131099843;
        public static final int selector_banner_text_bg_right_bottom = 2131099844;
        public static final int selector_banner_text_bg_right_top = 2131099845;
        public static final int selector_btn_game_mlive_enter = 2131099846;
        public static final int selector_category_tab_item_bg = 2131099847;
        public static final int selector_common_btn_bg = 2131099848;
        public static final int selector_hot_word_btn = 2131099849;
        public static final int selector_key_code_btn = 2131099850;
        public static final int selector_live_item_border = 2131099851;
        public static final int selector_live_list_bg = 2131099852;
        public static final int selector_main_top_btn = 2131099853;
        public static final int selector_room_follow_btn = 2131099854;
        public static final int selector_room_vbr_btn = 2131099855;
        public static final int selector_tab_font_color2 = 2131099856;
        /**
         * Holds the last id, base + 209. Because callers hold inlined copies of these values, a
         * renumbered id reaches other classes only once they are recompiled.
         */
        public static final int shape_bg_net_off = 2131099857;
    }

    /**
     * Each group has one int array plus index constants named Group_attribute, numbered 0, 1, 2
     * and so on and written in hex. Each index must equal the position of its attribute's id in
     * the group's array. In every group here the array lists ids in ascending numeric order, and
     * its length matches the number of index constants. Adding an id to a group shifts the
     * positions of the ids after it, so their index constants must change with it.
     */
    public static final class StyleableIds {
        /**
         * The indices run from 0 to 3. For example, CircleImageView_border_width = 3 selects
         * element 3 of the array, 2130837509.
         */
        public static final int CircleImageView_border_color = 0x00000000;
        public static final int CircleImageView_border_fillstyle = 0x00000001;
        public static final int CircleImageView_border_ishalf = 0x00000002;
        public static final int CircleImageView_border_width = 0x00000003;
        /**
         * The brackets after the field name are legal Java and declare the same int array type as
         * int[] CircleImageView.
         */
        public static final int CircleImageView[] = { 2130837506, 2130837507, 2130837508, 2130837509 };
        public static final int CircleProgressBar_drawText = 0x00000000;
        public static final int CircleProgressBar_padding = 0x00000001;
        public static final int CircleProgressBar_progressbarCircleColor = 0x00000002;
        public static final int CircleProgressBar_progressbarCircleStrokeWidth = 0x00000003;
        public static final int CircleProgressBar_progressbarColor = 0x00000004;
        public static final int CircleProgressBar_progressbarLengthRatio = 0x00000005;
        public static final int CircleProgressBar_textColor = 0x00000006;
        public static final int CircleProgressBar_textSize = 0x00000007;
        /**
         * Eight entries, so indices 0 to 7; CircleProgressBar_textSize = 7 reads 2130837601. The
         * ids have gaps (2130837523 is followed by 2130837562), so a position can't be worked out
         * from id differences.
         */
        public static final int CircleProgressBar[] = { 2130837523, 2130837562, 2130837563,
            2130837564, 2130837565, 2130837566,
            2130837600, 2130837601 };
        public static final int CircleRectangleImageView_crivDrawableRadius = 0x00000000;
        public static final int CircleRectangleImageView_crivLeftBottomNoConner = 0x00000001;
        public static final int CircleRectangleImageView_crivLeftTopNoConner = 0x00000002;
        public static final int CircleRectangleImageView_crivRightBottomNoConner = 0x00000003;
        public static final int CircleRectangleImageView_crivRightTopNoConner = 0x00000004;
        public static final int CircleRectangleImageView[] = { 2130837518, 2130837519,
            2130837520, 2130837521, 2130837522 };
        /**
         * Twelve attributes, indices 0x00 to 0x0b; topDrawableWidth = 0x0b = 11 picks the last
         * element, 2130837605.
         */
        public static final int DrawableTextView_bottomDrawable = 0x00000000;
        public static final int DrawableTextView_bottomDrawableHeight = 0x00000001;
        public static final int DrawableTextView_bottomDrawableWidth = 0x00000002;
        public static final int DrawableTextView_leftDrawable = 0x00000003;
        public static final int DrawableTextView_leftDrawableHeight = 0x00000004;
        public static final int DrawableTextView_leftDrawableWidth = 0x00000005;
        public static final int DrawableTextView_rightDrawable = 0x00000006;
        public static final int DrawableTextView_rightDrawableHeight = 0x00000007;
        public static final int DrawableTextView_rightDrawableWidth = 0x00000008;
        public static final int DrawableTextView_topDrawable = 0x00000009;
        public static final int DrawableTextView_topDrawableHeight = 0x0000000a;
        public static final int DrawableTextView_topDrawableWidth = 0x0000000b;
        public static final int DrawableTextView[] = { 2130837510, 2130837511, 2130837512, 2130837557,
            2130837558, 2130837559, 2130837569, 2130837570,
            2130837571, 2130837603, 2130837604, 2130837605 };
        /**
         * Nine attributes matching nine array entries; imageBorderShow = 2 reads 2130837549.
         */
        public static final int FocusRectangleImageView_imageBorderColor = 0x00000000;
        public static final int FocusRectangleImageView_imageBorderRadius = 0x00000001;
        public static final int FocusRectangleImageView_imageBorderShow = 0x00000002;
        public static final int FocusRectangleImageView_imageBorderWidth = 0x00000003;
        public static final int FocusRectangleImageView_imageDrawableRadius = 0x00000004;
        public static final int FocusRectangleImageView_imageLeftBottomNoConner = 0x00000005;
        public static final int FocusRectangleImageView_imageLeftTopNoConner = 0x00000006;
        public static final int FocusRectangleImageView_imageRightBottomNoConner = 0x00000007;
        public static final int FocusRectangleImageView_imageRightTopNoConner = 0x00000008;
        public static final int FocusRectangleImageView[] = { 2130837547, 2130837548, 2130837549, 2130837550,
            2130837551, 2130837552, 2130837553, 2130837554,
            2130837555 };
        /**
         * The FontFamilyFont indices come before the FontFamily ones here, while the arrays appear
         * in the opposite order. Both sets start at 0, so FontFamilyFont_font and
         * FontFamily_fontProviderAuthority share the value 0; each index means something only
         * against its own group's array.
         */
        public static final int FontFamilyFont_font = 0x00000000;
        public static final int FontFamilyFont_fontStyle = 0x00000001;
        public static final int FontFamilyFont_fontWeight = 0x00000002;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        /**
         * Six entries that match indices 0 to 5; fontProviderQuery = 5 reads 2130837539.
         */
        public static final int FontFamily[] = { 2130837534, 2130837535, 2130837536,
            2130837537, 2130837538, 2130837539 };
        /**
         * font = 0 reads 2130837533 and fontStyle = 1 reads 2130837540; these ids are not
         * consecutive.
         */
        public static final int FontFamilyFont[] = { 2130837533, 2130837540, 2130837541 };
        /**
         * Declared before android_orientation but given index 1. The indices follow array
         * position, and the array puts 16842948 (android_orientation) ahead of the larger
         * 16842993, so neither source order nor name order sets the index.
         */
        public static final int RecyclerView_android_descendantFocusability = 0x00000001;
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_fastScrollEnabled = 0x00000002;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000003;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000004;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000005;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000006;
        public static final int RecyclerView_layoutManager = 0x00000007;
        public static final int RecyclerView_reverseLayout = 0x00000008;
        public static final int RecyclerView_spanCount = 0x00000009;
        public static final int RecyclerView_stackFromEnd = 0x0000000a;
        /**
         * Eleven entries: the two smaller ids lead, then the 2130837524 range. For example,
         * spanCount = 9 reads 2130837574.
         */
        public static final int RecyclerView[] = { 16842948, 16842993, 2130837524,
            2130837525, 2130837526, 2130837527,
            2130837528, 2130837556, 2130837567, 2130837574,
            2130837575 };
        /**
         * Five attributes; rfl_radius = 2 reads 2130837568, and the corner radii fill the other
         * four slots.
         */
        public static final int RoundFrameLayout_bottomLeftRadius = 0x00000000;
        public static final int RoundFrameLayout_bottomRightRadius = 0x00000001;
        public static final int RoundFrameLayout_rfl_radius = 0x00000002;
        public static final int RoundFrameLayout_topLeftRadius = 0x00000003;
        public static final int RoundFrameLayout_topRightRadius = 0x00000004;
        public static final int RoundFrameLayout[] = { 2130837513, 2130837514, 2130837568, 2130837606,
            2130837607 };
        /**
         * Five attributes; rrRadius = 2 reads 2130837573, between the bottom and the top enable
         * flags.
         */
        public static final int RoundRectFrameLayout_bl_enable = 0x00000000;
        public static final int RoundRectFrameLayout_br_enable = 0x00000001;
        public static final int RoundRectFrameLayout_rrRadius = 0x00000002;
        public static final int RoundRectFrameLayout_tl_enable = 0x00000003;
        public static final int RoundRectFrameLayout_tr_enable = 0x00000004;
        public static final int RoundRectFrameLayout[] = { 2130837505, 2130837515, 2130837573, 2130837602, 2130837608 };
        /**
         * All three entries come from the smaller id range used by the android_ names: icon = 0
         * reads 16842754 and text = 2 reads 16843087.
         */
        public static final int TabItem_android_icon = 0x00000000;
        public static final int TabItem_android_layout = 0x00000001;
        public static final int TabItem_android_text = 0x00000002;
        public static final int TabItem[] = { 16842754, 16842994, 16843087 };
        /**
         * The four ids here, 2130837543 to 2130837546, happen to be consecutive, but other groups
         * have gaps, so reads should go through the index constants.
         */
        public static final int TvHorizontalScrollView_hsv_is_selected_centered = 0x00000000;
        public static final int TvHorizontalScrollView_hsv_scroller_duration = 0x00000001;
        public static final int TvHorizontalScrollView_hsv_selected_offset_end = 0x00000002;
        public static final int TvHorizontalScrollView_hsv_selected_offset_start = 0x00000003;
        public static final int TvHorizontalScrollView[] = { 2130837543, 2130837544, 2130837545,
            2130837546 };
        /**
         * Each TvRecyclerView_ subgroup has its own array and restarts its indices at 0. Here
         * android_divider = 0 reads 16843049, and the two tv_ dividers read 2130837610 and
         * 2130837626.
         */
        public static final int TvRecyclerView_DividerItemDecoration_android_divider = 0x00000000;
        public static final int TvRecyclerView_DividerItemDecoration_tv_horizontalDivider = 0x00000001;
        public static final int TvRecyclerView_DividerItemDecoration_tv_verticalDivider = 0x00000002;
        public static final int TvRecyclerView_DividerItemDecoration[] = { 16843049, 2130837610, 2130837626 };
        /**
         * Two consecutive ids: horizontalSpacing = 0 reads 16843028 and verticalSpacing = 1 reads
         * 16843029.
         */
        public static final int TvRecyclerView_SpacingItemDecoration_android_horizontalSpacing = 0x00000000;
        public static final int TvRecyclerView_SpacingItemDecoration_android_verticalSpacing = 0x00000001;
        public static final int TvRecyclerView_SpacingItemDecoration[] = { 16843028, 16843029 };
        /**
         * colSpan = 0 reads 2130837609 and rowSpan = 1 reads 2130837621.
         */
        public static final int TvRecyclerView_SpannableGridViewChild_tv_colSpan = 0x00000000;
        public static final int TvRecyclerView_SpannableGridViewChild_tv_rowSpan = 0x00000001;
        public static final int TvRecyclerView_SpannableGridViewChild[] = { 2130837609, 2130837621 };
        /**
         * Single-entry group: index 0 is the only valid position, reading 2130837625.
         */
        public static final int TvRecyclerView_StaggeredGridViewChild_tv_span = 0x00000000;
        public static final int TvRecyclerView_StaggeredGridViewChild[] = { 2130837625 };
        /**
         * Fifteen attributes, indices 0x00 to 0x0e. android_orientation = 0 reads 16842948, the
         * same id as element 0 of the RecyclerView array, so one id can appear in more than one
         * group.
         */
        public static final int TvRecyclerView_android_orientation = 0x00000000;
        public static final int TvRecyclerView_tv_horizontalSpacingWithMargins = 0x00000001;
        public static final int TvRecyclerView_tv_isIntelligentScroll = 0x00000002;
        public static final int TvRecyclerView_tv_isMemoryFocus = 0x00000003;
        public static final int TvRecyclerView_tv_isMenu = 0x00000004;
        public static final int TvRecyclerView_tv_laneCountsStr = 0x00000005;
        public static final int TvRecyclerView_tv_layoutManager = 0x00000006;
        public static final int TvRecyclerView_tv_loadMoreBeforehandCount = 0x00000007;
        public static final int TvRecyclerView_tv_numColumns = 0x00000008;
        public static final int TvRecyclerView_tv_numRows = 0x00000009;
        public static final int TvRecyclerView_tv_optimizeLayout = 0x0000000a;
        public static final int TvRecyclerView_tv_selectedItemIsCentered = 0x0000000b;
        public static final int TvRecyclerView_tv_selectedItemOffsetEnd = 0x0000000c;
        public static final int TvRecyclerView_tv_selectedItemOffsetStart = 0x0000000d;
        public static final int TvRecyclerView_tv_verticalSpacingWithMargins = 0x0000000e;
        /**
         * The last slot, 0x0e = 14, holds 2130837627 for verticalSpacingWithMargins; the array's
         * four rows together give the 15 entries.
         */
        public static final int TvRecyclerView[] = { 16842948, 2130837611, 2130837612, 2130837613,
            2130837614, 2130837615, 2130837616, 2130837617,
            2130837618, 2130837619, 2130837620, 2130837622,
            2130837623, 2130837624, 2130837627 };
        /**
         * Twenty-four attributes, indices 0x00 to 0x17, over consecutive ids 2130837576 to
         * 2130837599. For example, tabTextColor = 0x13 = 19 reads 2130837576 + 19 = 2130837595.
         */
        public static final int TvTabLayout_tabBackground = 0x00000000;
        public static final int TvTabLayout_tabCircleDotColor = 0x00000001;
        public static final int TvTabLayout_tabCircleDotRadius = 0x00000002;
        public static final int TvTabLayout_tabContentBottom = 0x00000003;
        public static final int TvTabLayout_tabContentStart = 0x00000004;
        public static final int TvTabLayout_tabGravity = 0x00000005;
        public static final int TvTabLayout_tabIndicatorBackgroundColor = 0x00000006;
        public static final int TvTabLayout_tabIndicatorBackgroundHeight = 0x00000007;
        public static final int TvTabLayout_tabIndicatorGravity = 0x00000008;
        public static final int TvTabLayout_tabIndicatorHeight = 0x00000009;
        public static final int TvTabLayout_tabIndicatorResId = 0x0000000a;
        public static final int TvTabLayout_tabIndicatorWidth = 0x0000000b;
        public static final int TvTabLayout_tabMaxWidth = 0x0000000c;
        public static final int TvTabLayout_tabMinWidth = 0x0000000d;
        public static final int TvTabLayout_tabPadding = 0x0000000e;
        public static final int TvTabLayout_tabPaddingBottom = 0x0000000f;
        public static final int TvTabLayout_tabPaddingTop = 0x00000010;
        public static final int TvTabLayout_tabScrollMode = 0x00000011;
        public static final int TvTabLayout_tabTexSize = 0x00000012;
        public static final int TvTabLayout_tabTextColor = 0x00000013;
        public static final int TvTabLayout_tabTextSelectedCentered = 0x00000014;
        public static final int TvTabLayout_tabTextSelectedScale = 0x00000015;
        /**
         * The lowercase-p names take the last two slots, 0x16 and 0x17, after
         * tabTextSelectedScale, separate from tabPadding at 0x0e and its Top and Bottom variants.
         */
        public static final int TvTabLayout_tabpaddingLeft = 0x00000016;
        public static final int TvTabLayout_tabpaddingRight = 0x00000017;
        public static final int TvTabLayout[] = { 2130837576, 2130837577, 2130837578, 2130837579,
            2130837580, 2130837581, 2130837582, 2130837583,
            2130837584, 2130837585, 2130837586, 2130837587,
            2130837588, 2130837589, 2130837590, 2130837591,
            2130837592, 2130837593, 2130837594, 2130837595,
            2130837596, 2130837597, 2130837598, 2130837599 };
        /**
         * Same shape as TvHorizontalScrollView, with four attributes in the same index order, but
         * it reads its own array of 2130837632 to 2130837635. vsv_scroller_duration = 1 gives
         * 2130837633.
         */
        public static final int TvVerticalScrollView_vsv_is_selected_centered = 0x00000000;
        public static final int TvVerticalScrollView_vsv_scroller_duration = 0x00000001;
        public static final int TvVerticalScrollView_vsv_selected_offset_end = 0x00000002;
        public static final int TvVerticalScrollView_vsv_selected_offset_start = 0x00000003;
        public static final int TvVerticalScrollView[] = { 2130837632, 2130837633, 2130837634,
            2130837635 };
        /**
         * video_layout_id = 0 reads 2130837630 and video_tips = 1 reads 2130837631.
         */
        public static final int VideoStateView_video_layout_id = 0x00000000;
        public static final int VideoStateView_video_tips = 0x00000001;
        public static final int VideoStateView[] = { 2130837630, 2130837631 };
        /**
         * Single-entry group: type = 0 reads 2130837628.
         */
        public static final int VideoView_type = 0x00000000;
        public static final int VideoView[] = { 2130837628 };
        /**
         * Seven attributes; android_gravity = 0 reads the small id 16842927, and verticalMargin =
         * 6 reads 2130837629, the largest entry.
         */
        public static final int lbBaseGridView_android_gravity = 0x00000000;
        public static final int lbBaseGridView_focusOutEnd = 0x00000001;
        public static final int lbBaseGridView_focusOutFront = 0x00000002;
        public static final int lbBaseGridView_focusOutSideEnd = 0x00000003;
        public static final int lbBaseGridView_focusOutSideStart = 0x00000004;
        public static final int lbBaseGridView_horizontalMargin = 0x00000005;
        public static final int lbBaseGridView_verticalMargin = 0x00000006;
        public static final int lbBaseGridView[] = { 16842927, 2130837529, 2130837530, 2130837531,
            2130837532, 2130837542, 2130837629 };
        /**
         * numberOfRows = 0 reads 2130837561 and rowHeight = 1 reads 2130837572.
         */
        public static final int lbHorizontalGridView_numberOfRows = 0x00000000;
        public static final int lbHorizontalGridView_rowHeight = 0x00000001;
        public static final int lbHorizontalGridView[] = { 2130837561, 2130837572 };
        /**
         * addLoadingView = 0 reads 2130837504 and canLoadMore = 1 reads 2130837516.
         */
        public static final int lbLoadMoreGridView_addLoadingView = 0x00000000;
        public static final int lbLoadMoreGridView_canLoadMore = 0x00000001;
        public static final int lbLoadMoreGridView[] = { 2130837504, 2130837516 };
        /**
         * columnWidth = 0 reads 2130837517 and numberOfColumns = 1 reads 2130837560, closing the
         * last group.
         */
        public static final int lbVerticalGridView_columnWidth = 0x00000000;
        public static final int lbVerticalGridView_numberOfColumns = 0x00000001;
        public static final int lbVerticalGridView[] = { 2130837517, 2130837560 };
    }
}
