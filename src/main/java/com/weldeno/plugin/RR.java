/*
 * Resolves resource ids by name at run time through Resources.getIdentifier, searching the package
 * of the context that PluginApplication holds. Each nested class covers one resource type: its get
 * looks up any name, and its public fields hold ids resolved once, when that nested class is first
 * used. A name with no matching resource resolves to 0, the value getIdentifier returns for a
 * miss.
 */
package com.weldeno.plugin;

import android.content.Context;

import com.weldeno.external.PluginApplication;

/**
 * 按名字查找资源id（宿主包内），字段在类初始化时查找，须在PluginApplication设置Context之后使用
 */
public class RR {

    /**
     * Reads the context on every call. If the context is null while a nested class initialises,
     * the NullPointerException fails that class's initialisation, and the class stays unusable for
     * the rest of the process.
     */
    private static int find(String name, String type) {
        Context context = PluginApplication.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static class id {
        /**
         * Any call to get, even with a name not listed below, first initialises id and so resolves
         * every field below.
         */
        public static int get(String name) {
            return find(name, "id");
        }

        /**
         * Alert dialog views; the string passed must equal the id declared in the layout letter
         * for letter, or the field stays 0.
         */
        public static int ch_dialog_alert_cancel = get("ch_dialog_alert_cancel");
        public static int ch_dialog_alert_content = get("ch_dialog_alert_content");
        public static int ch_dialog_alert_ok = get("ch_dialog_alert_ok");
        public static int ch_dialog_auto_img = get("ch_dialog_auto_img");
        public static int ch_dialog_btn_layout = get("ch_dialog_btn_layout");
        public static int ch_dialog_change_user = get("ch_dialog_change_user");
        /**
         * Coupon list row views; each field costs one getIdentifier call while id initialises, so
         * the first access to RR.id pays for all of them.
         */
        public static int ch_dialog_coupon_list_item_amt = get("ch_dialog_coupon_list_item_amt");
        public static int ch_dialog_coupon_list_item_amtDes = get("ch_dialog_coupon_list_item_amtDes");
        public static int ch_dialog_coupon_list_item_cbox = get("ch_dialog_coupon_list_item_cbox");
        public static int ch_dialog_coupon_list_item_condition = get("ch_dialog_coupon_list_item_condition");
        public static int ch_dialog_coupon_list_item_des = get("ch_dialog_coupon_list_item_des");
        public static int ch_dialog_coupon_list_item_name = get("ch_dialog_coupon_list_item_name");
        public static int ch_dialog_coupon_list_item_reason = get("ch_dialog_coupon_list_item_reason");
        public static int ch_dialog_coupon_list_item_time = get("ch_dialog_coupon_list_item_time");
        /**
         * Download dialog views; these fields are plain static ints, not constants, so they cannot
         * serve as switch case labels.
         */
        public static int ch_dialog_download_close = get("ch_dialog_download_close");
        public static int ch_dialog_download_des = get("ch_dialog_download_des");
        public static int ch_dialog_download_msg = get("ch_dialog_download_msg");
        public static int ch_dialog_download_sb_process = get("ch_dialog_download_sb_process");
        public static int ch_dialog_download_try = get("ch_dialog_download_try");
        public static int ch_dialog_download_tv_process = get("ch_dialog_download_tv_process");
        public static int ch_dialog_loading_img = get("ch_dialog_loading_img");
        public static int ch_dialog_login_anchor = get("ch_dialog_login_anchor");
        public static int ch_dialog_login_back = get("ch_dialog_login_back");
        public static int ch_dialog_logout_continue_exit = get("ch_dialog_logout_continue_exit");
        public static int ch_dialog_logout_down_app = get("ch_dialog_logout_down_app");
        public static int ch_dialog_logout_tv = get("ch_dialog_logout_tv");
        /**
         * Pay dialog views; the values are whatever ids the host package assigns and can differ
         * between builds, so code must read them through these fields rather than hard-code
         * numbers.
         */
        public static int ch_dialog_pay_back = get("ch_dialog_pay_back");
        public static int ch_dialog_pay_close = get("ch_dialog_pay_close");
        public static int ch_dialog_pay_coupon_layout = get("ch_dialog_pay_coupon_layout");
        public static int ch_dialog_pay_coupon_value = get("ch_dialog_pay_coupon_value");
        public static int ch_dialog_pay_game_money = get("ch_dialog_pay_game_money");
        public static int ch_dialog_pay_money = get("ch_dialog_pay_money");
        public static int ch_dialog_pay_parent_pager = get("ch_dialog_pay_parent_pager");
        public static int ch_dialog_pay_quest = get("ch_dialog_pay_quest");
        public static int ch_dialog_pay_select_type_des = get("ch_dialog_pay_select_type_des");
        public static int ch_dialog_pay_select_type_img = get("ch_dialog_pay_select_type_img");
        public static int ch_dialog_pay_select_type_name = get("ch_dialog_pay_select_type_name");
        public static int ch_dialog_pay_title = get("ch_dialog_pay_title");
        /**
         * Phone binding, picture push and update dialog views, looked up like the rest with the
         * "id" type.
         */
        public static int ch_dialog_phone_bound_jump = get("ch_dialog_phone_bound_jump");
        public static int ch_dialog_phone_des = get("ch_dialog_phone_des");
        public static int ch_dialog_phone_number = get("ch_dialog_phone_number");
        public static int ch_dialog_pic_push_close = get("ch_dialog_pic_push_close");
        public static int ch_dialog_pic_push_img = get("ch_dialog_pic_push_img");
        public static int ch_dialog_sendmsg = get("ch_dialog_sendmsg");
        public static int ch_dialog_update_btn = get("ch_dialog_update_btn");
        public static int ch_dialog_update_cancel = get("ch_dialog_update_cancel");
        public static int ch_dialog_update_content = get("ch_dialog_update_content");
        public static int ch_dialog_username = get("ch_dialog_username");
        public static int ch_dialog_verification_code = get("ch_dialog_verification_code");
        /**
         * The ch_dialoog_ names are looked up exactly as written, so the layout ids need the same
         * spelling.
         */
        public static int ch_dialoog_pay_security_set_close = get("ch_dialoog_pay_security_set_close");
        public static int ch_dialoog_pay_security_set_num_del = get("ch_dialoog_pay_security_set_num_del");
        public static int ch_dialoog_pay_security_set_retry = get("ch_dialoog_pay_security_set_retry");
        public static int ch_dialoog_pay_security_set_title = get("ch_dialoog_pay_security_set_title");
        /**
         * Float title and web container views; each is read when id initialises, not when the
         * float window is built.
         */
        public static int ch_float_menu_title = get("ch_float_menu_title");
        public static int ch_float_title_back = get("ch_float_title_back");
        public static int ch_float_title_tv = get("ch_float_title_tv");
        public static int ch_float_web_container = get("ch_float_web_container");
        public static int ch_float_web_dot_progress = get("ch_float_web_dot_progress");
        public static int ch_float_web_dot_progress2 = get("ch_float_web_dot_progress2");
        public static int ch_icon_pay_type = get("ch_icon_pay_type");
        public static int ch_img_dotI = get("ch_img_dotI");
        public static int ch_img_dotII = get("ch_img_dotII");
        public static int ch_img_dotIII = get("ch_img_dotIII");
        public static int ch_layout_coupon_pager = get("ch_layout_coupon_pager");
        public static int ch_layout_coupon_tv_available = get("ch_layout_coupon_tv_available");
        public static int ch_layout_coupon_tv_unavailable = get("ch_layout_coupon_tv_unavailable");
        /**
         * Float ball, message push and coupon page views; a missing one shows up only as 0 where
         * it is used.
         */
        public static int ch_layout_fb_nor_front = get("ch_layout_fb_nor_front");
        public static int ch_layout_img_other = get("ch_layout_img_other");
        public static int ch_layout_msg_push_img_icon = get("ch_layout_msg_push_img_icon");
        public static int ch_layout_msg_push_tv_content = get("ch_layout_msg_push_tv_content");
        public static int ch_layout_pay_coupon_item_empty = get("ch_layout_pay_coupon_item_empty");
        public static int ch_layout_pay_coupon_item_list = get("ch_layout_pay_coupon_item_list");
        public static int ch_list_username = get("ch_list_username");
        public static int ch_pop_list = get("ch_pop_list");
    }

    /**
     * layout initialises on its own first use, separately from id, with its own twenty-eight
     * lookups.
     */
    public static class layout {
        public static int get(String name) {
            return find(name, "layout");
        }

        public static int ch_activity_web = get("ch_activity_web");
        public static int ch_dialog_alert_dialog = get("ch_dialog_alert_dialog");
        public static int ch_dialog_download = get("ch_dialog_download");
        public static int ch_dialog_float = get("ch_dialog_float");
        public static int ch_dialog_h5_alipay_pay = get("ch_dialog_h5_alipay_pay");
        public static int ch_dialog_h5_wx_pay = get("ch_dialog_h5_wx_pay");
        public static int ch_dialog_loading = get("ch_dialog_loading");
        public static int ch_dialog_login_pop_item_land = get("ch_dialog_login_pop_item_land");
        public static int ch_dialog_login_pop_list = get("ch_dialog_login_pop_list");
        public static int ch_dialog_logout = get("ch_dialog_logout");
        public static int ch_dialog_pay = get("ch_dialog_pay");
        public static int ch_dialog_pay_security_set = get("ch_dialog_pay_security_set");
        public static int ch_dialog_phone_bound = get("ch_dialog_phone_bound");
        /**
         * Picture push and update dialog layouts, resolved with the "layout" type.
         */
        public static int ch_dialog_pic_push = get("ch_dialog_pic_push");
        public static int ch_dialog_update = get("ch_dialog_update");
        public static int ch_layout_dot_progress = get("ch_layout_dot_progress");
        public static int ch_layout_fb_nor = get("ch_layout_fb_nor");
        public static int ch_layout_float_title = get("ch_layout_float_title");
        public static int ch_layout_msg_push = get("ch_layout_msg_push");
        public static int ch_layout_new_pay_coupon = get("ch_layout_new_pay_coupon");
        public static int ch_layout_new_pay_coupon_item = get("ch_layout_new_pay_coupon_item");
        public static int ch_layout_new_pay_coupon_item2 = get("ch_layout_new_pay_coupon_item2");
        public static int ch_layout_new_pay_coupon_page = get("ch_layout_new_pay_coupon_page");
        public static int ch_layout_new_pay_info = get("ch_layout_new_pay_info");
        public static int ch_layout_new_pay_select_type_item = get("ch_layout_new_pay_select_type_item");
        /**
         * A missing layout does not fail here; the field is just 0, and the failure appears where
         * that field is used.
         */
        public static int ch_layout_shanyan_bound = get("ch_layout_shanyan_bound");
        public static int ch_layout_shanyan_login = get("ch_layout_shanyan_login");
        public static int ch_layout_shanyan_progress = get("ch_layout_shanyan_progress");
    }

    public static class drawable {
        /**
         * QRItem's RR.drawable.get("ch_icon_wx") is an example: its first call resolves the seven
         * fields below before looking up the requested name.
         */
        public static int get(String name) {
            return find(name, "drawable");
        }

        /**
         * Coupon checkbox states and dialog backgrounds; pay method icons are looked up by name
         * through get instead.
         */
        public static int ch_dialog_coupon_select = get("ch_dialog_coupon_select");
        public static int ch_dialog_coupon_unselect = get("ch_dialog_coupon_unselect");
        public static int ch_dialog_pull_up = get("ch_dialog_pull_up");
        public static int ch_dialog_register_pull_down_logo = get("ch_dialog_register_pull_down_logo");
        public static int ch_icon_union = get("ch_icon_union");
        public static int ch_shape_new_dialog_bg = get("ch_shape_new_dialog_bg");
        public static int ch_shape_pay_security_black_dot = get("ch_shape_pay_security_black_dot");
    }

    /**
     * The two float dialog animations, resolved on the first use of anim.
     */
    public static class anim {
        public static int get(String name) {
            return find(name, "anim");
        }

        /**
         * enter and exit are looked up separately, so one can be 0 while the other resolves.
         */
        public static int ch_float_dialog_enter = get("ch_float_dialog_enter");
        public static int ch_float_dialog_exit = get("ch_float_dialog_exit");
    }
}
