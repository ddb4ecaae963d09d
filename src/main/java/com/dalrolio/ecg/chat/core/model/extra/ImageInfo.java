/*
 * Wraps an optional nested GameShareMessage that holds the image resource names for a share card.
 * Equality and hash come entirely from that nested object, with an exact class match on the outer
 * one. Both classes are Serializable, and all fields carry Gson's Expose marker, which affects
 * only a Gson built to require it.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 分享卡片的图片信息
 */
public class ImageInfo implements Serializable {
    @Expose
    private GameShareMessage gameShareMessage;

    public GameShareMessage getGameShareMessage() {
        return gameShareMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageInfo that = (ImageInfo) o;
        return Objects.equals(gameShareMessage, that.gameShareMessage);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the one nested object, so a null gameShareMessage still hashes without
        // error.
        return Objects.hash(gameShareMessage);
    }

    /**
     * 游戏分享卡片的气泡和图标资源名
     */
    public static class GameShareMessage implements Serializable {
        @Expose
        private String bubbleTopImage;
        @Expose
        private String bubbleBottomImage;
        @Expose
        private String rightIconLeftImageName;
        @Expose
        private String rightIconRightImageName;

        public String getBubbleTopImage() {
            return bubbleTopImage;
        }

        public String getBubbleBottomImage() {
            return bubbleBottomImage;
        }

        public String getRightIconLeftImageName() {
            return rightIconLeftImageName;
        }

        public String getRightIconRightImageName() {
            return rightIconRightImageName;
        }
    }
}
