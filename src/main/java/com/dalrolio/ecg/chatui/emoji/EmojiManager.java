/*
 * Scans text for bracketed lowercase names and places over each one an image span taken from the
 * skin resource with the same name.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skin.support.content.res.SkinCompatResources;

/**
 * 把文本中的 [name] 表情替换成同名图片；没有图片的名字保持原文
 */
public class EmojiManager {
    /**
     * Only lowercase letters, digits and underscores match, so [Smile] or [a-b] are left as they
     * are.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[([a-z0-9_]+)\\]");
    private static final EmojiManager sInstance = new EmojiManager();

    public static EmojiManager getInstance() {
        return sInstance;
    }

    public void replaceWithImages(Context context, Spannable text, int width, int height) {
        if (context == null || text == null) {
            return;
        }
        Matcher m = EMOJI.matcher(text);
        while (m.find()) {
            Drawable d = SkinCompatResources.getDrawable(context, m.group(1));
            if (d != null) {
                d.setBounds(0, 0, width, height);
                // The span also covers the brackets, so [smile] is drawn as a single
                // width-by-height image while the underlying text stays unchanged.
                text.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
