package app.daltarex;

/**
 * The live module's resources under the names that its code reads.
 */
public final class DaltaRexResources {
    private DaltaRexResources() {
    }

    public static final class id {
        public static final int audience_profile_bottom_bar_root = R.id.audience_profile_bottom_bar_root;
        public static final int audience_profile_btn_profile = R.id.audience_profile_btn_profile;
        public static final int audience_profile_follow = R.id.audience_profile_follow;
        public static final int audience_profile_following = R.id.audience_profile_following;
        public static final int audience_profile_image = R.id.audience_profile_image;
        public static final int audience_profile_user_name = R.id.audience_profile_user_name;
        public static final int brand_cover = R.id.brand_cover;
        public static final int broadcaster_avatar = R.id.broadcaster_avatar;
        public static final int broadcaster_info = R.id.broadcaster_info;
        public static final int broadcaster_title = R.id.broadcaster_title;
        public static final int burst_send = R.id.burst_send;
        public static final int burst_send_container = R.id.burst_send_container;
        public static final int cabinet_shop_list_entry_container = R.id.cabinet_shop_list_entry_container;
        public static final int cabinet_shop_list_item_count = R.id.cabinet_shop_list_item_count;
        public static final int daltarex_was_replay = R.id.daltarex_was_replay;
        public static final int diamond_count = R.id.diamond_count;
        public static final int follow_btn = R.id.follow_btn;
        public static final int gift_bottombar_earn_more = R.id.gift_bottombar_earn_more;
        public static final int gift_image = R.id.gift_image;
        public static final int gift_pager = R.id.gift_pager;
        public static final int gift_point = R.id.gift_point;
        public static final int gift_point_icon = R.id.gift_point_icon;
        public static final int gift_root_view = R.id.gift_root_view;
        public static final int gridView = R.id.gridView;
        public static final int live_audience_list = R.id.live_audience_list;
        public static final int live_audience_number = R.id.live_audience_number;
        public static final int live_camera_setting = R.id.live_camera_setting;
        public static final int live_caption = R.id.live_caption;
        public static final int live_close_container = R.id.live_close_container;
        public static final int live_edit = R.id.live_edit;
        public static final int live_gift = R.id.live_gift;
        public static final int live_preview_cover = R.id.live_preview_cover;
        public static final int live_public_chat = R.id.live_public_chat;
        public static final int live_schedule_container = R.id.live_schedule_container;
        public static final int live_share = R.id.live_share;
        public static final int live_share_container = R.id.live_share_container;
        public static final int live_try = R.id.live_try;
        public static final int live_try_look_btn = R.id.live_try_look_btn;
        public static final int live_user_icon = R.id.live_user_icon;
        public static final int live_vote_btn = R.id.live_vote_btn;
        public static final int paid_image = R.id.paid_image;
        public static final int paid_text = R.id.paid_text;
        public static final int point_count_container = R.id.point_count_container;
        public static final int product_promotion_cabinet = R.id.product_promotion_cabinet;
        public static final int product_promotion_container = R.id.product_promotion_container;
        public static final int product_promotion_view_flipper = R.id.product_promotion_view_flipper;
        public static final int replay_view_icon = R.id.replay_view_icon;
        public static final int send_btn = R.id.send_btn;
        public static final int static_live = R.id.static_live;
        public static final int text_count_down = R.id.text_count_down;
        public static final int try_look_new_notice = R.id.try_look_new_notice;
        public static final int video_frame = R.id.video_frame;
        public static final int waitingCircle = R.id.waitingCircle;
    }

    public static final class DaltaRexIds {
        public static final int avatar = R.id.avatar;
        public static final int layout_debug_scrollview = R.id.layout_debug_scrollview;
        public static final int layout_debug_text = R.id.layout_debug_text;
        public static final int message_bar_warning = R.id.message_bar_warning;
        public static final int message_edit_text = R.id.message_edit_text;
        public static final int message_type_btn = R.id.message_type_btn;
        public static final int send_message_btn = R.id.send_message_btn;
        public static final int slide = R.id.slide;
        public static final int slide_leave_msg = R.id.slide_leave_msg;
    }

    public static final class layout {
        public static final int daltarex_fragment_audience_profile = R.layout.daltarex_fragment_audience_profile;
        public static final int daltarex_fragment_gift_panel = R.layout.daltarex_fragment_gift_panel;
        public static final int daltarex_gift_gridview = R.layout.daltarex_gift_gridview;
        public static final int daltarex_product_promition_cabinet = R.layout.daltarex_product_promition_cabinet;
        public static final int daltarex_view_item_chat = R.layout.daltarex_view_item_chat;
        public static final int daltarex_view_item_gift = R.layout.daltarex_view_item_gift;
        public static final int daltarex_view_item_paid_text = R.layout.daltarex_view_item_paid_text;
    }

    public static final class DaltaRexLayouts {
        public static final int daltarex_view_item_audience = R.layout.daltarex_view_item_audience;
        public static final int training_slide = R.layout.training_slide;
    }

    public static final class string {
        public static final int daltarex_cancel = R.string.daltarex_cancel;
        public static final int daltarex_earn_points = R.string.daltarex_earn_points;
        public static final int daltarex_error_insufficient_balance = R.string.daltarex_error_insufficient_balance;
        public static final int daltarex_free_gift_exceed_limit = R.string.daltarex_free_gift_exceed_limit;
        public static final int daltarex_gift_free = R.string.daltarex_gift_free;
        public static final int daltarex_gift_popup = R.string.daltarex_gift_popup;
        public static final int daltarex_turn_off_comment = R.string.daltarex_turn_off_comment;
        public static final int daltarex_turn_on_comment = R.string.daltarex_turn_on_comment;
    }

    public static final class DaltaRexStrings {
        public static final int daltarex_edit_message_text_hint = R.string.daltarex_edit_message_text_hint;
        public static final int daltarex_edit_danmaku_text_hint = R.string.daltarex_edit_danmaku_text_hint;
    }

    public static final class DaltaRexPlurals {
        public static final int daltarex_buying_item = R.plurals.daltarex_buying_item;
    }

    public static final class color {
        public static final int daltarex_button_background = R.color.daltarex_button_background;
        public static final int daltarex_gift_message = R.color.daltarex_gift_message;
        public static final int daltarex_text_style_l = R.color.daltarex_text_style_l;
    }

    public static final class drawable {
        public static final int daltarex_bc_avatar_mugshot = R.drawable.daltarex_bc_avatar_mugshot;
        public static final int daltarex_perfect_logotype = R.drawable.daltarex_perfect_logotype;
    }

    public static final class DaltaRexDrawables {
        public static final int btn_ycl_fullscreen = R.drawable.btn_ycl_fullscreen;
        public static final int daltarex_bc_avatar_mugshot = R.drawable.daltarex_bc_avatar_mugshot;
        public static final int daltarex_circle_background_dark_grey = R.drawable.daltarex_circle_background_dark_grey;
        public static final int daltarex_circle_background_dark_pink = R.drawable.daltarex_circle_background_dark_pink;
        public static final int daltarex_image_selector_gift = R.drawable.daltarex_image_selector_gift;
        public static final int daltarex_image_selector_live_close_btn = R.drawable.daltarex_image_selector_live_close_btn;
        public static final int daltarex_pop_up_rounded_black_background = R.drawable.daltarex_pop_up_rounded_black_background;
        public static final int daltarex_pop_up_rounded_pink_background = R.drawable.daltarex_pop_up_rounded_pink_background;
    }

    public static final class DaltaRexDimens {
        public static final int daltarex_sku_panel_margin_top = R.dimen.daltarex_sku_panel_margin_top;
        public static final int daltarex_slide_caption_padding_landscape = R.dimen.daltarex_slide_caption_padding_landscape;
        public static final int daltarex_slide_caption_padding_left = R.dimen.daltarex_slide_caption_padding_left;
        public static final int daltarex_slide_caption_padding_right = R.dimen.daltarex_slide_caption_padding_right;
        public static final int daltarex_train_slide_translateY = R.dimen.daltarex_train_slide_translateY;
        public static final int f202dp = R.dimen.f202dp;
        public static final int f203dp = R.dimen.f203dp;
        public static final int t10dp = R.dimen.t10dp;
        public static final int t11dp = R.dimen.t11dp;
        public static final int t120dp = R.dimen.t120dp;
        public static final int t210dp = R.dimen.t210dp;
        public static final int t250dp = R.dimen.t250dp;
        public static final int t267dp = R.dimen.t267dp;
        public static final int t69dp = R.dimen.t69dp;
        public static final int t70dp = R.dimen.t70dp;
        public static final int t9dp = R.dimen.t9dp;
    }
}
