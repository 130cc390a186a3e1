package com.torletro.beautycircle;

/**
 * The beauty circle's resources under the names that its code reads.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class id {
        public static final int live_promotion_banner_fragment_container = R.id.live_promotion_banner_fragment_container;
        public static final int live_epg_swipe_refresh_layout = R.id.live_epg_swipe_refresh_layout;
        public static final int fragment_topbar_panel = R.id.fragment_topbar_panel;
        public static final int live_epg_recyclerview = R.id.live_epg_recyclerview;
        public static final int past_streaming_no_upcoming_live = R.id.past_streaming_no_upcoming_live;
        public static final int live_epg_section_header_left_text = R.id.live_epg_section_header_left_text;
        public static final int live_epg_section_header_right_text_area = R.id.live_epg_section_header_right_text_area;
        public static final int host_avatar = R.id.host_avatar;
        public static final int program_title = R.id.program_title;
        public static final int host_name = R.id.host_name;
        public static final int program_schedule = R.id.program_schedule;
        public static final int program_guide_item_live_icon = R.id.program_guide_item_live_icon;
        public static final int program_guide_vertical_separate = R.id.program_guide_vertical_separate;
        public static final int program_guide_item_remind_me = R.id.program_guide_item_remind_me;
        public static final int program_guide_item_remind_me_check = R.id.program_guide_item_remind_me_check;
        public static final int program_guide_item_remind_me_text = R.id.program_guide_item_remind_me_text;
        public static final int empty_banner_space = R.id.empty_banner_space;
        public static final int bc_discover_ad_panel = R.id.bc_discover_ad_panel;
        public static final int live_epg_banner_image = R.id.live_epg_banner_image;
        public static final int live_brand_schedule_image = R.id.live_brand_schedule_image;
        public static final int live_schedule_bg = R.id.live_schedule_bg;
        public static final int live_schedule_tv = R.id.live_schedule_tv;
        public static final int post_top_panel = R.id.post_top_panel;
        public static final int post_title = R.id.post_title;
        public static final int post_horoscope_header = R.id.post_horoscope_header;
        public static final int post_horoscope_header_title = R.id.post_horoscope_header_title;
        public static final int post_horoscope_header_index = R.id.post_horoscope_header_index;
    }

    public static final class layout {
        public static final int live_fragment_epg = R.layout.live_fragment_epg;
        public static final int live_unit_epg_item = R.layout.live_unit_epg_item;
        public static final int daltarex_item_loading = R.layout.daltarex_item_loading;
        public static final int daltarex_epg_no_data_available = R.layout.daltarex_epg_no_data_available;
        public static final int live_unit_empty_banner = R.layout.live_unit_empty_banner;
        public static final int live_unit_epg_banner = R.layout.live_unit_epg_banner;
        public static final int bc_layout_unit_live_brand_schedule_card = R.layout.bc_layout_unit_live_brand_schedule_card;
    }

    public static final class string {
        public static final int bc_appscheme = R.string.bc_appscheme;
        public static final int bc_host_live = R.string.bc_host_live;
        public static final int bc_host_live_schedule = R.string.bc_host_live_schedule;
        public static final int bc_live_show_schedule_title = R.string.bc_live_show_schedule_title;
        public static final int bc_training_live_title = R.string.bc_training_live_title;
        public static final int bc_live_starting_soon = R.string.bc_live_starting_soon;
        public static final int bc_promote_register_title_remind_me = R.string.bc_promote_register_title_remind_me;
        public static final int bc_post_dialog_live_remind_me_message_title = R.string.bc_post_dialog_live_remind_me_message_title;
        public static final int bc_post_dialog_live_remind_me_message_desc = R.string.bc_post_dialog_live_remind_me_message_desc;
        public static final int bc_post_dialog_live_cancel_remind_me_message_ex = R.string.bc_post_dialog_live_cancel_remind_me_message_ex;
        public static final int bc_dialog_button_ok = R.string.bc_dialog_button_ok;
        public static final int daltarex_upcoming = R.string.daltarex_upcoming;
        public static final int daltarex_live_today = R.string.daltarex_live_today;
        public static final int bc_scheme_ybc = R.string.bc_scheme_ybc;
        public static final int bc_host_profile = R.string.bc_host_profile;
        public static final int bc_host_engagement_list = R.string.bc_host_engagement_list;
        public static final int bc_countpattern_like_count_title = R.string.bc_countpattern_like_count_title;
        public static final int bc_countpattern_comment_count_title = R.string.bc_countpattern_comment_count_title;
        public static final int bc_countpattern_circle_count_title = R.string.bc_countpattern_circle_count_title;
        public static final int bc_countpattern_like_count_following_one = R.string.bc_countpattern_like_count_following_one;
        public static final int bc_countpattern_comment_count_following_one = R.string.bc_countpattern_comment_count_following_one;
        public static final int bc_countpattern_circle_count_following_one = R.string.bc_countpattern_circle_count_following_one;
        public static final int bc_countpattern_circle_count_sku_review_one = R.string.bc_countpattern_circle_count_sku_review_one;
        public static final int bc_circle_name_training = R.string.bc_circle_name_training;
    }

    public static final class drawable {
        public static final int img_live_shows_bg = R.drawable.img_live_shows_bg;
        public static final int bc_avatar_mugshot = R.drawable.bc_avatar_mugshot;
        public static final int bc_img_ycl_schedule = R.drawable.bc_img_ycl_schedule;
    }

    public static final class color {
        public static final int bc_color_main_style = R.color.bc_color_main_style;
        public static final int bc_epg_text_reminded_color = R.color.bc_epg_text_reminded_color;
    }

    public static final class dimen {
        public static final int t10dp = R.dimen.t10dp;
    }

    public static final class plurals {
        public static final int bc_countpattern_like_count_following = R.plurals.bc_countpattern_like_count_following;
        public static final int bc_countpattern_comment_count_following = R.plurals.bc_countpattern_comment_count_following;
        public static final int bc_countpattern_circle_count_following = R.plurals.bc_countpattern_circle_count_following;
    }
}
