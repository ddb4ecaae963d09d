/*
 * Gson model of an image message's full-size and thumbnail URLs plus pixel width and height.
 * Unlike the other extra models it has setters, so the fields can be filled in after construction
 * as well as by deserialization.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 图片消息的原图和缩略图
 */
public class PhotoInfo implements Serializable {
    /**
     * Full-size image URL; ImageMessage prefers it and uses photoThumbUrl only when this is null.
     */
    @Expose
    private String photoUrl;
    @Expose
    private String photoThumbUrl;
    @Expose
    private int photoWidth;
    @Expose
    private int photoHeight;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoInfo that = (PhotoInfo) o;
        // Objects.equals boxes the int dimensions and compares them by value. All four fields must
        // match, and hashCode uses the same four, so equal objects hash alike.
        return Objects.equals(photoUrl, that.photoUrl) && Objects.equals(photoThumbUrl, that.photoThumbUrl) && Objects.equals(photoWidth, that.photoWidth) && Objects.equals(photoHeight, that.photoHeight);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoUrl, photoThumbUrl, photoWidth, photoHeight);
    }
}
