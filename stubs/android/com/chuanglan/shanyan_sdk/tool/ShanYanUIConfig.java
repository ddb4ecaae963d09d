// Stand-in for the Shanyan one-key login SDK's auth page settings (com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig):
// the builder keeps each setting by name and the custom views in order; callers: ConfigUtils, ShanYanBound.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Shanyan SDK's config, which the auth page is laid out from, this one only records
 * each setter's arguments by name.
 */
public class ShanYanUIConfig {
    public final Map<String, Object> settings;
    public final List<View> customViews;

    private ShanYanUIConfig(Builder builder) {
        // Wraps rather than copies the builder's map and list, so setters called on that builder
        // after build() still show here.
        settings = Collections.unmodifiableMap(builder.settings);
        customViews = Collections.unmodifiableList(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();

        /**
         * Repeating a setter replaces its value but keeps the name's first place in the order.
         */
        private Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return put("DialogTheme", new Object[]{isDialog, width, height, offsetX, offsetY, isBottom});
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            return put("AuthBGImgPath", drawable);
        }

        public Builder setDialogDimAmount(float amount) {
            return put("DialogDimAmount", amount);
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            return put("ShanYanSloganHidden", hidden);
        }

        public Builder setStatusBarHidden(boolean hidden) {
            return put("StatusBarHidden", hidden);
        }

        public Builder setVirtualKeyTransparent(boolean transparent) {
            return put("VirtualKeyTransparent", transparent);
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return put("AuthNavHidden", hidden);
        }

        public Builder setLogoHidden(boolean hidden) {
            return put("LogoHidden", hidden);
        }

        public Builder setNumberColor(int color) {
            return put("NumberColor", color);
        }

        public Builder setNumFieldOffsetX(int offset) {
            return put("NumFieldOffsetX", offset);
        }

        public Builder setNumFieldOffsetY(int offset) {
            return put("NumFieldOffsetY", offset);
        }

        public Builder setNumberSize(int size) {
            return put("NumberSize", size);
        }

        public Builder setLogBtnText(String text) {
            return put("LogBtnText", text);
        }

        public Builder setLogBtnTextColor(int color) {
            return put("LogBtnTextColor", color);
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            return put("LogBtnImgPath", drawable);
        }

        public Builder setLogBtnOffsetX(int offset) {
            return put("LogBtnOffsetX", offset);
        }

        public Builder setLogBtnOffsetY(int offset) {
            return put("LogBtnOffsetY", offset);
        }

        public Builder setLogBtnTextSize(int size) {
            return put("LogBtnTextSize", size);
        }

        public Builder setLogBtnWidth(int width) {
            return put("LogBtnWidth", width);
        }

        public Builder setLogBtnHeight(int height) {
            return put("LogBtnHeight", height);
        }

        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return put("PrivacyText", new String[]{s1, s2, s3, s4, s5});
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return put("AppPrivacyOne", new String[]{name, url});
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return put("AppPrivacyColor", new int[]{baseColor, linkColor});
        }

        public Builder setPrivacyOffsetX(int offset) {
            return put("PrivacyOffsetX", offset);
        }

        public Builder setPrivacyOffsetY(int offset) {
            return put("PrivacyOffsetY", offset);
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return put("PrivacyOffsetGravityLeft", left);
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            return put("UncheckedImgPath", drawable);
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            return put("CheckedImgPath", drawable);
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return put("CheckBoxMargin", new int[]{left, top, right, bottom});
        }

        public Builder setPrivacyState(boolean checked) {
            return put("PrivacyState", checked);
        }

        public Builder setSloganTextColor(int color) {
            return put("SloganTextColor", color);
        }

        public Builder setSloganOffsetX(int offset) {
            return put("SloganOffsetX", offset);
        }

        public Builder setSloganOffsetY(int offset) {
            return put("SloganOffsetY", offset);
        }

        public Builder setSloganTextSize(int size) {
            return put("SloganTextSize", size);
        }

        public Builder setLoadingView(View view) {
            return put("LoadingView", view);
        }

        /**
         * listener: the click callback of the view (callers pass null)
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean onTitleBar, Object listener) {
            // Only the view is kept; finishOnClick, onTitleBar and the listener are dropped,
            // though the SDK uses them to close the page on click and to place the view.
            customViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
