/*
 * Image helpers for message rows. The right-icon URL is built by NameView's job-title URL builder.
 * Images load with Glide, fit-centered, with one resource used as both placeholder and error
 * image.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.ecg.chatui.widget.NameView;

public class MessageItemViewHelper {

    /** 分享卡片右侧图标与称号图在同一 CDN 目录 */
    public static String getRightIconUrl(String name) {
        return NameView.getJobTitleUrl(name);
    }

    public static void setRightIconImageFitCenter(ImageView imageView, String url, int placeholderRes) {
        // A null view returns before any Glide request is made.
        if (imageView == null) {
            return;
        }
        Glide.with(imageView).load(url)
                .apply(new RequestOptions().fitCenter().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }
}
