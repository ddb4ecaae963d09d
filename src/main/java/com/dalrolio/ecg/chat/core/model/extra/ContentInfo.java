/*
 * Value object for a share card's text, click parameter and click flag. All three fields take part
 * in equality and hash, nulls included. Readers test clickability through canClick instead of
 * reading the raw int.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 分享卡片的正文和点击参数
 */
public class ContentInfo implements Serializable {
    @Expose
    private String content;
    @Expose
    private String clickParam;
    @Expose
    private int canClick;

    public String getContent() {
        return content;
    }

    public String getClickParam() {
        return clickParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentInfo that = (ContentInfo) o;
        // canClick is compared with Objects.equals, which autoboxes the ints; for ints this is
        // plain value equality.
        return Objects.equals(content, that.content) && Objects.equals(clickParam, that.clickParam) && Objects.equals(canClick, that.canClick);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, clickParam, canClick);
    }

    public boolean canClick() {
        // Only 1 makes the card clickable; 0 or any other value does not.
        return canClick == 1;
    }
}
