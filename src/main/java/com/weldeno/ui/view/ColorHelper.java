/*
 * Holds the shared theme colors as mutable static hex strings that CHButton and other views read
 * when they build their drawables. setCustomColor overrides three of these colors (ok text, ok
 * background and highlight) from a JSON object and stores each accepted value through SpUtil. A
 * later call with no usable value restores the stored color. Views only pick up the new colors if
 * this runs before they are built.
 */
package com.weldeno.ui.view;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.SpUtil;

import org.json.JSONObject;

public class ColorHelper {
    public static String btn_text_color_cancel = "#333333";
    public static String btn_text_color_unable_cancel =  "#A6A6A6";
    public static String btn_bg_color_cancel = "#ffffff";
    public static String btn_bg_color_press_cancel =  "#E5E5E5";
    public static String btn_bg_color_unable_cancel = "#E5E5E5";
    public static String btn_stroke_color_cancel = "#A6A6A6";

    public static String btn_text_color_ok = "#ffffff";
    public static String btn_bg_color_ok = "#17AC55";
    public static String btn_bg_color_unable_ok = "#cccccc";

    public static String text_highlight_color = "#17AC55";
    public static String text_bold_color = "#333333";
    public static String text_normal_color = "#383838";
    public static String text_hint_color = "#A6A6A6";


    /**
     * The keys are font_color, button_bg and font_hi_lite. optString returns "" for a missing key,
     * and an empty value falls back to the current static color, which is then written to storage
     * again. For example, {"button_bg":"#FF0000"} sets btn_bg_color_ok to #FF0000 and stores it.
     */
    public static void setCustomColor(JSONObject jsonObject) {
        Context context = PluginApplication.getContext();
        String tmp_btn_text_color_ok = "";
        String tmp_btn_bg_color_ok ="";
        String tmp_text_highlight_color ="";
        if (jsonObject != null) {
            tmp_btn_text_color_ok = jsonObject.optString("font_color");
            if (TextUtils.isEmpty(tmp_btn_text_color_ok)) {
                tmp_btn_text_color_ok = ColorHelper.btn_text_color_ok;
            }
            tmp_btn_bg_color_ok = jsonObject.optString("button_bg");
            if (TextUtils.isEmpty(tmp_btn_bg_color_ok)) {
                tmp_btn_bg_color_ok = ColorHelper.btn_bg_color_ok;
            }
            tmp_text_highlight_color = jsonObject.optString("font_hi_lite");
            if (TextUtils.isEmpty(tmp_text_highlight_color)) {
                tmp_text_highlight_color = ColorHelper.text_highlight_color;
            }
        }
        // A value is accepted only if it contains '#'. A null object leaves the value empty, and a
        // value like "17AC55" fails the check. In both cases the stored value is loaded, and the
        // current color is kept if nothing was stored.
        if (!TextUtils.isEmpty(tmp_btn_text_color_ok) && tmp_btn_text_color_ok.contains("#")) {
            ColorHelper.btn_text_color_ok = tmp_btn_text_color_ok;
            SpUtil.putString(context, "last_btn_text_color_ok", tmp_btn_text_color_ok);
        } else {
            String last_btn_text_color_ok = SpUtil.getString(context, "last_btn_text_color_ok", "");
            if (!TextUtils.isEmpty(last_btn_text_color_ok))
                ColorHelper.btn_text_color_ok = last_btn_text_color_ok;
        }

        if (!TextUtils.isEmpty(tmp_btn_bg_color_ok) && tmp_btn_bg_color_ok.contains("#")) {
            ColorHelper.btn_bg_color_ok = tmp_btn_bg_color_ok;
            SpUtil.putString(context, "last_btn_bg_color_ok", tmp_btn_bg_color_ok);
        } else {
            String last_btn_bg_color_ok = SpUtil.getString(context, "last_btn_bg_color_ok", "");
            if (!TextUtils.isEmpty(last_btn_bg_color_ok))
                ColorHelper.btn_bg_color_ok = last_btn_bg_color_ok;
        }

        if (!TextUtils.isEmpty(tmp_text_highlight_color) && tmp_text_highlight_color.contains("#")) {
            ColorHelper.text_highlight_color = tmp_text_highlight_color;
            SpUtil.putString(context, "last_text_highlight_color", tmp_text_highlight_color);
        } else {
            String last_text_highlight_color = SpUtil.getString(context, "last_text_highlight_color", "");
            if (!TextUtils.isEmpty(last_text_highlight_color))
                ColorHelper.text_highlight_color = last_text_highlight_color;
        }

    }
}
