/*
 * Text and stroke colour strings for one title, as held by JobTitleManager.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

public class JobTitleColor {
    public String textColor;
    public String strokeColor;

    public JobTitleColor(String textColor, String strokeColor) {
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }
}
