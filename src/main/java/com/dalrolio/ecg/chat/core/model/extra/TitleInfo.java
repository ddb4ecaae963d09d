/*
 * Gson model of a share card's title text and title color, filled only by deserialization since it
 * has no setters.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 分享卡片的标题
 */
public class TitleInfo implements Serializable {
    @Expose
    private String title;
    @Expose
    private String titleColor;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TitleInfo that = (TitleInfo) o;
        // Equal only when both title and color match, with null matching null through
        // Objects.equals.
        return Objects.equals(title, that.title) && Objects.equals(titleColor, that.titleColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, titleColor);
    }
}
