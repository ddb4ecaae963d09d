/*
 * A LinearLayout that shows one user's name row in chat: the name text, an optional season icon,
 * an alliance tag on the left or right, a job-title badge that can be static or animated, and a
 * mod-type icon. Child views are bound in onFinishInflate, so the row must be inflated from a
 * layout holding those ids before any setName overload runs, and every overload ends in the
 * eight-argument one. Most branches are picked at call time from SwitchManager flags, choosing
 * between bundled resources in titleMap, skin resources, and images fetched with Glide from
 * configured URL templates. Frame animations live in gifFrame or currentAnimation, and
 * releaseAnimation stops the latter, also when the view is detached.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.animation.SequenceFrameLoaderUtils;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.image.ninepatch.decoder.NinePatchChunk;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class NameView extends LinearLayout {
    /**
     * Maps a badge name to three resource ids in fixed order: background drawable, title text
     * color, title stroke color. A -1 in a color slot means that color is not set and the title
     * keeps its current color. This map is only consulted for lookups when the CDN resource flag
     * is off. A name missing from it hides the whole job-title container. Every key is a
     * 15-character prefix plus two digits, which is what extractNumberFixed relies on.
     */
    public static final Map<String, int[]> titleMap = new HashMap<String, int[]>() {{
        put("ui_com_chengwei01", new int[] {R.drawable.ui_com_chengwei01, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
        put("ui_com_chengwei02", new int[] {R.drawable.ui_com_chengwei02, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
        put("ui_com_chengwei03", new int[] {R.drawable.ui_com_chengwei03, R.color.ecg_chatui_chat_user_job_title_chengwei03_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color});
        put("ui_com_chengwei04", new int[] {R.drawable.ui_com_chengwei04, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
        put("ui_com_chengwei05", new int[] {R.drawable.ui_com_chengwei05, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
        put("ui_com_chengwei06", new int[] {R.drawable.ui_com_chengwei06, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
        put("ui_com_chengwei07", new int[] {R.drawable.ui_com_chengwei07, R.color.ecg_chatui_chat_user_job_title_chengwei06_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei06_stroke_color});
        put("ui_com_chengwei08", new int[] {R.drawable.ui_com_chengwei08, -1, -1});
        put("ui_com_chengwei09", new int[] {R.drawable.ui_com_chengwei09, -1, -1});
        put("ui_com_chengwei10", new int[] {R.drawable.ui_com_chengwei10, R.color.ecg_chatui_chat_user_job_title_chengwei10_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei10_stroke_color});
        put("ui_com_chengwei11", new int[] {R.drawable.ui_com_chengwei11, R.color.ecg_chatui_chat_user_job_title_chengwei11_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei11_stroke_color});
        put("ui_com_chengwei12", new int[] {R.drawable.ui_com_chengwei12, R.color.ecg_chatui_chat_user_job_title_chengwei12_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei12_stroke_color});
        put("ui_com_chengwei13", new int[] {R.drawable.ui_com_chengwei13, R.color.ecg_chatui_chat_user_job_title_chengwei13_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color});
        put("ui_com_chengwei14", new int[] {R.drawable.ui_com_chengwei14, R.color.ecg_chatui_chat_user_job_title_chengwei14_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei14_stroke_color});
        put("ui_com_chengwei15", new int[] {R.drawable.ui_com_chengwei15, R.color.ecg_chatui_chat_user_job_title_chengwei15_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei15_stroke_color});
        put("ui_com_chengwei16", new int[] {R.drawable.ui_com_chengwei16, R.color.ecg_chatui_chat_user_job_title_chengwei16_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei16_stroke_color});
        put("ui_com_chengwei17", new int[] {R.drawable.ui_com_chengwei17, R.color.ecg_chatui_chat_user_job_title_chengwei17_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei17_stroke_color});
        put("ui_com_chengwei18", new int[] {R.drawable.ui_com_chengwei18, R.color.ecg_chatui_chat_user_job_title_chengwei18_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei18_stroke_color});
        put("ui_com_chengwei19", new int[] {R.drawable.ui_com_chengwei19, -1, -1});
        put("ui_com_chengwei20", new int[] {R.drawable.ui_com_chengwei20, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
        put("ui_com_chengwei21", new int[] {R.drawable.ui_com_chengwei21, -1, -1});
        put("ui_com_chengwei22", new int[] {R.drawable.ui_com_chengwei22, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
        put("ui_com_chengwei23", new int[] {R.drawable.ui_com_chengwei23, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
        put("ui_com_chengwei24", new int[] {R.drawable.ui_com_chengwei24, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
        put("ui_com_chengwei25", new int[] {R.drawable.ui_com_chengwei25, R.color.ecg_chatui_chat_user_job_title_chengwei25_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei25_stroke_color});
        put("ui_com_chengwei26", new int[] {R.drawable.ui_com_chengwei26, R.color.ecg_chatui_chat_user_job_title_chengwei26_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei26_stroke_color});
        put("ui_com_chengwei27", new int[] {R.drawable.ui_com_chengwei27, R.color.ecg_chatui_chat_user_job_title_chengwei27_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei27_stroke_color});
        put("ui_com_chengwei31", new int[] {R.drawable.ui_com_chengwei31, R.color.ecg_chatui_chat_user_job_title_chengwei31_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei31_stroke_color});
        put("ui_com_chengwei32", new int[] {R.drawable.ui_com_chengwei32, R.color.ecg_chatui_chat_user_job_title_chengwei32_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei32_stroke_color});
        put("ui_com_chengwei33", new int[] {R.drawable.ui_com_chengwei33, R.color.ecg_chatui_chat_user_job_title_chengwei33_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei33_stroke_color});
        put("ui_com_chengwei34", new int[] {R.drawable.ui_com_chengwei34, R.color.ecg_chatui_chat_user_job_title_chengwei34_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei34_stroke_color});
        put("ui_com_chengwei36", new int[] {R.drawable.ui_com_chengwei36, R.color.ecg_chatui_chat_user_job_title_chengwei36_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei36_stroke_color});
        put("ui_com_chengwei37", new int[] {R.drawable.ui_com_chengwei37, R.color.ecg_chatui_chat_user_job_title_chengwei37_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei37_stroke_color});
        put("ui_com_chengwei38", new int[] {R.drawable.ui_com_chengwei38, R.color.ecg_chatui_chat_user_job_title_chengwei38_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei38_stroke_color});
        put("ui_com_chengwei39", new int[] {R.drawable.ui_com_chengwei39, R.color.ecg_chatui_chat_user_job_title_chengwei39_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei39_stroke_color});
        put("ui_com_chengwei50", new int[] {R.drawable.ui_com_chengwei50, R.color.ecg_chatui_chat_user_job_title_chengwei50_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei50_stroke_color});
        put("ui_com_chengwei51", new int[] {R.drawable.ui_com_chengwei51, R.color.ecg_chatui_chat_user_job_title_chengwei51_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei51_stroke_color});
        put("ui_com_chengwei52", new int[] {R.drawable.ui_com_chengwei52, R.color.ecg_chatui_chat_user_job_title_chengwei52_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei52_stroke_color});
        put("ui_com_chengwei53", new int[] {R.drawable.ui_com_chengwei53, R.color.ecg_chatui_chat_user_job_title_chengwei53_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei53_stroke_color});
        put("ui_com_chengwei54", new int[] {R.drawable.ui_com_chengwei54, R.color.ecg_chatui_chat_user_job_title_chengwei54_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei54_stroke_color});
        put("ui_com_chengwei55", new int[] {R.drawable.ui_com_chengwei55, R.color.ecg_chatui_chat_user_job_title_chengwei55_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei55_stroke_color});
        put("ui_com_chengwei56", new int[] {R.drawable.ui_com_chengwei56, R.color.ecg_chatui_chat_user_job_title_chengwei56_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei56_stroke_color});
        put("ui_com_chengwei57", new int[] {R.drawable.ui_com_chengwei57, R.color.ecg_chatui_chat_user_job_title_chengwei57_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei57_stroke_color});
        put("ui_com_chengwei58", new int[] {R.drawable.ui_com_chengwei58, R.color.ecg_chatui_chat_user_job_title_chengwei58_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei58_stroke_color});
        put("ui_com_chengwei59", new int[] {R.drawable.ui_com_chengwei59, R.color.ecg_chatui_chat_user_job_title_chengwei59_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei59_stroke_color});
        put("ui_com_chengwei60", new int[] {R.drawable.ui_com_chengwei60, R.color.ecg_chatui_chat_user_job_title_chengwei60_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei60_stroke_color});
        put("ui_com_chengwei61", new int[] {R.drawable.ui_com_chengwei61, R.color.ecg_chatui_chat_user_job_title_chengwei61_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei61_stroke_color});
    }};

    /**
     * Maps a season id to its small icon. Only season 2 has an entry, so any other positive season
     * id ends in the icon being hidden.
     */
    public static final Map<Integer, Integer> kvkIconCache = new HashMap<Integer, Integer>() {{
        put(2, R.drawable.ui_chrome_kvk_small_2);
    }};
    /**
     * The name and both tag views are used without null checks, so the layout must contain them.
     * The season view, the mod-type view and the job-title container are optional, and setName
     * checks each of them before use.
     */
    private TextView mNameTv;
    private TextView mTagTvLeft;
    private TextView mTagTvRight;
    private ImageView mJobTitleFrame;
    private FrameLayout mJobTitleContainer;
    private OuterStrokeTextView mJobTitle;
    private ImageView mModTypeView;
    private ImageView mKvkSeasonView;

    /**
     * All constructors only delegate to LinearLayout. Child fields stay null until
     * onFinishInflate, so a NameView created in code without inflated children cannot take
     * setName.
     */
    public NameView(Context context) {
        super(context);
    }

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Frame animation built by showGifFrame, used when the AnimationDrawable optimisation flag is
     * off. It is replaced on each call after the previous one is stopped if it is still running.
     */
    private AnimationDrawable gifFrame = null;
    
    /**
     * Animation delivered by SequenceFrameLoaderUtils to showGifFrameNew, and held here so that
     * releaseAnimation can stop it.
     */
    private AnimationDrawable currentAnimation;
    /**
     * Identity of the latest showGifFrameNew request, built from this view's identity hash and the
     * badge name. Callbacks compare against it to drop results that are stale, and it is set to
     * null on detach.
     */
    private String currentTargetId;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup returns null when the inflated layout lacks that id. The casts assume the
        // layout uses these view types.
        mNameTv = (TextView) findViewById(R.id.ecg_chatui_name_text);
        mTagTvLeft = (TextView) findViewById(R.id.ecg_chatui_user_tag_left);
        mTagTvRight = (TextView) findViewById(R.id.ecg_chatui_user_tag_right);
        mJobTitleContainer = (FrameLayout) findViewById(R.id.ecg_chatui_user_job_title_container);
        mJobTitleFrame = (ImageView) findViewById(R.id.ecg_chatui_user_job_title_frame);
        mJobTitle = (OuterStrokeTextView) findViewById(R.id.ecg_chatui_user_job_title);
        mModTypeView = (ImageView) findViewById(R.id.ecg_chatui_user_modType);
        mKvkSeasonView = (ImageView) findViewById(R.id.ecg_chatui_user_kvk_season);
        // The same bold fallback font is applied to the tag, name and job-title texts. The job
        // title is optional here, so it is guarded.
        TypeFaceUtil.setTypeface(mTagTvLeft,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mTagTvRight,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mNameTv,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        if(mJobTitle != null){
            TypeFaceUtil.setTypeface(mJobTitle,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }

    }

    /**
     * With no job-title name, no season id (-1) and no extra info, this variant always ends with
     * the job-title container, season icon and alliance tag hidden.
     */
    public void setName(CharSequence name, CharSequence preName, boolean isAlliance, int modtype) {
        setName(name, preName, isAlliance, null, null, modtype);
    }

    /**
     * Passes -1 as the season id and null extra info, so the season icon and alliance tag are
     * hidden and no animated badge can be chosen.
     */
    public void setName(CharSequence name, CharSequence preName, boolean isAlliance, String jobTitle, String jobTitleBgName, int modtype) {

        setName(name, preName, isAlliance, jobTitle, jobTitleBgName, modtype, -1, null);
    }

    /**
     * Same as the full variant with season id -1, which always hides the season icon.
     */
    public void setName(CharSequence name, CharSequence preName, boolean isAlliance, String jobTitle, String jobTitleBgName, int modtype, UserExtraInfo userExtraInfo) {

        setName(name, preName, isAlliance, jobTitle, jobTitleBgName, modtype, -1, userExtraInfo);
    }

    /**
     * Updates five independent sections in order: name, season icon, alliance tag, job-title
     * badge, mod-type icon. Each section sets visibility in both of its branches, so calling this
     * again on the same view replaces the visibility left by the last call. Backgrounds that come
     * from Glide arrive later on the main thread, after this method returns.
     */
    public void setName(CharSequence name, CharSequence preName, boolean isAlliance, String jobTitle, String jobTitleBgName, int modtype, int kvkSeasonId, UserExtraInfo userExtraInfo) {

        if(!TextUtils.isEmpty(name)){
            // Commander color applies only when the battle-commander flag is on and the extra info
            // marks the user as a commander who needs the color. Color.parseColor throws on a
            // malformed string; the catch then leaves the text color as it was before this call.
            if (SwitchManager.get().isBattleCommanderEnable() && userExtraInfo != null && userExtraInfo.isCommander() && userExtraInfo.isNeedCommanderColor()) {
                try {
                    mNameTv.setTextColor(Color.parseColor(userExtraInfo.getBattleCommanderNameColor()));
                } catch (Exception e) {
                }
            } else {
                try {
                    // Ordinary users get the theme name color, which also resets a commander color
                    // left by an earlier call on this view.
                    mNameTv.setTextColor(getResources().getColor(R.color.ecg_chatui_conversation_name_text_color));
                } catch (Exception e) {
                }
            }
            mNameTv.setVisibility(VISIBLE);
            mNameTv.setText(name);
        }else{
            mNameTv.setVisibility(GONE);
        }

        // KVK图标显示
        if (mKvkSeasonView != null) {
            // The icon needs both a season id that has an entry in kvkIconCache and a current user
            // whose crossServerId is positive. For example, season 2 with crossServerId 0, or
            // season 3 with any server id, hides it.
            if (kvkSeasonId > 0) {
                Integer resId = kvkIconCache.get(kvkSeasonId);
                UserInfo userInfo = UserManager.getInstance().getCurrentUser();
                int crossServerId = 0;
                if (userInfo != null && userInfo.getExtra() != null) {
                    crossServerId = userInfo.getExtra().getCrossServerId();
                }
                if (resId != null && crossServerId > 0) {
                    mKvkSeasonView.setVisibility(VISIBLE);
                    mKvkSeasonView.setImageResource(resId);
                } else {
                    mKvkSeasonView.setVisibility(GONE);
                }
            } else {
                mKvkSeasonView.setVisibility(GONE);
            }
        }

        // Alliance Tag 显示
        if (userExtraInfo != null && SwitchManager.get().isChatAllianceTagEnable() && !TextUtils.isEmpty(userExtraInfo.getAllianceTag())
                && userExtraInfo.isShowAllianceTag()) {
            String tagBgColor = userExtraInfo.getAllianceTagBgColor();
            // The color is given a leading '#', so "FF8800" becomes "#FF8800". substring(1) below
            // then strips it again for the resource name, giving
            // "eckalliancemembertagbg_left_FF8800". An empty color yields a name that ends in "_".
            if (!TextUtils.isEmpty(tagBgColor) && tagBgColor.charAt(0) != '#') {
                tagBgColor = "#" + tagBgColor;
            }
            // Position 0 puts the tag on the left; every other value uses the right view. The
            // opposite view is always hidden.
            if (userExtraInfo.getAllianceTagPosition() == 0) {
                mTagTvLeft.setVisibility(VISIBLE);
                mTagTvRight.setVisibility(GONE);
                mTagTvLeft.setText(LanguageManager.getLangKey(userExtraInfo.getAllianceTag()));
                String drawableName = "eckalliancemembertagbg_left_" + (TextUtils.isEmpty(tagBgColor) ? "" : tagBgColor.substring(1));

                // Hotfix path: the skin resources must provide a real NinePatchDrawable under that
                // name. Any other drawable, or none, triggers an asynchronous download of the
                // nine-patch image named the same way, which is applied when it arrives.
                if (SwitchManager.get().isAndroidAllianceTagHotfixSupportEnable()) {
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), drawableName);
                    if (drawable == null || !(drawable instanceof NinePatchDrawable)) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Left):" + drawableName);
                        }
                        // Download NinePatch image and decode it as a NinePatch drawable
                        setBgWithNinePatch(drawableName, mTagTvLeft, R.drawable.ecgnc_alliance_member_tag_bg_left, tagBgColor);
                    } else {
                        mTagTvLeft.setBackground(drawable);
                    }
                } else {
                    // Non-hotfix path: a resource id of 0 means the skin has no such drawable. The
                    // tinted fallback runs only when the matrix flag is on; otherwise the tag
                    // keeps whatever background it already had.
                    int drawableId = SkinCompatResources.getResourceId(getContext(), drawableName, "drawable");
                    if (drawableId != 0) {
                        mTagTvLeft.setBackgroundResource(drawableId);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Left):" + drawableName);
                        }
                        // Modify tag bg with ColorMatrix
                        if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                            setAllianceTagWithMatrix(mTagTvLeft, R.drawable.ecgnc_alliance_member_tag_bg_left, tagBgColor);
                        }
                    }
                }

            } else {
                // Right-side twin of the left branch above, using the right background name prefix
                // and the right fallback drawable.
                mTagTvRight.setVisibility(VISIBLE);
                mTagTvLeft.setVisibility(GONE);
                mTagTvRight.setText(LanguageManager.getLangKey(userExtraInfo.getAllianceTag()));
                String drawableName = "eckalliancemembertagbg_right_" + (TextUtils.isEmpty(tagBgColor) ? "" : tagBgColor.substring(1));

                if (SwitchManager.get().isAndroidAllianceTagHotfixSupportEnable()) {
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), drawableName);
                    if (drawable == null || !(drawable instanceof NinePatchDrawable)) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Right):" + drawableName);
                        }
                        setBgWithNinePatch(drawableName, mTagTvRight, R.drawable.ecgnc_alliance_member_tag_bg_right, tagBgColor);
                    } else {
                        mTagTvRight.setBackground(drawable);
                    }
                } else {
                    int drawableId = SkinCompatResources.getResourceId(getContext(), drawableName, "drawable");
                    if (drawableId != 0) {
                        mTagTvRight.setBackgroundResource(drawableId);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Right):" + drawableName);
                        }
                        // Modify tag bg with ColorMatrix
                        if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                            setAllianceTagWithMatrix(mTagTvRight, R.drawable.ecgnc_alliance_member_tag_bg_right, tagBgColor);
                        }
                    }
                }
            }
        } else {
            mTagTvRight.setVisibility(GONE);
            mTagTvLeft.setVisibility(GONE);
        }

        // The badge name must be known to the source the CDN flag selects: titleMap when the flag
        // is off, the JobTitleManager map when it is on. A name unknown to that source hides the
        // container.
        if (!TextUtils.isEmpty(jobTitleBgName)) {
            if ((!SwitchManager.get().isCdnResourceEnable() && titleMap.containsKey(jobTitleBgName)) || (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(jobTitleBgName))) {
                // Returning here also skips the mod-type icon update at the end of setName.
                if (mJobTitleContainer == null) return;
                mJobTitleContainer.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = mJobTitleContainer.getLayoutParams();
                // With the title-icon GIF option on, the container background is cleared and only
                // the title visibility changes here. The width is left as it was, and the height
                // is set below.
                if (SwitchManager.get().isAndroidTitleIconGifOptEnable()) {
                    mJobTitleContainer.setBackground(null);
                    if (TextUtils.isEmpty(jobTitle)) {
                        mJobTitle.setVisibility(GONE);
                    } else {
                        mJobTitle.setVisibility(VISIBLE);
                    }
                } else {
                    // Without that option, a title with text gets the fixed badge width, and one
                    // without text wraps its width. The height set here is replaced just below.
                    if (!TextUtils.isEmpty(jobTitle)) {
                        mJobTitle.setVisibility(VISIBLE);
                        params.width = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                        params.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                    } else {
                        params.width = LayoutParams.WRAP_CONTENT;
                        params.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                        mJobTitle.setVisibility(GONE);
                    }
                }


                // The 40dp height is used only when the job-icon flag, the GIF flag, the extra
                // info's GIF marker of 1 and an existing first frame all agree. In every other
                // case the standard badge height is used.
                if (SwitchManager.get().isAndroidJobIconOptEnable() && SwitchManager.get().isChengWeiGifEnable() 
                        && userExtraInfo != null && userExtraInfo.getIsTitleIconGif() == 1 && isGifResourceExit(jobTitleBgName)) {
                    params.height = (int)getResources().getDimension(R.dimen.dp_40);
                }else {
                    params.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                }

                mJobTitleContainer.setLayoutParams(params);

                // The frame view shows an animation when the GIF flag is on, the extra info marks
                // the icon as animated, and a first frame resource exists. This is looser than the
                // height test above, which also needs the job-icon flag.
                if (SwitchManager.get().isChengWeiGifEnable() && userExtraInfo != null && userExtraInfo.getIsTitleIconGif() == 1  && isGifResourceExit(jobTitleBgName)) {
                    mJobTitleFrame.setVisibility(View.VISIBLE);
                    if (SwitchManager.get().isAndroidAnimationDrawableOptEnable()) {
                        showGifFrameNew(jobTitleBgName);
                    } else {
                        showGifFrame(jobTitleBgName);
                    }
                } else {
                    mJobTitleFrame.setVisibility(View.GONE);
                    // Static badge: either a CDN image loaded asynchronously into the container,
                    // or the bundled drawable from titleMap.
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(jobTitleBgName));
                    } else {
                        // titleMap.get cannot return null here, because the CDN-off half of the
                        // membership test above already required the key.
                        int resId = titleMap.get(jobTitleBgName)[0];
                        if (resId != -1) {
                            mJobTitleContainer.setBackground(getResources().getDrawable(resId));
                        }
                    }
                }
                // The title text is looked up through the language manager, and the outline is 1dp
                // converted to pixels.
                if (!TextUtils.isEmpty(jobTitle)) {
                    String key = LanguageManager.getInstance().getDialogFromGame(jobTitle);
                    mJobTitle.setText(key);
                    mJobTitle.setOutlineWidth(UILibUtils.dp2px(getContext(), 1));
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        // CDN colors are applied only when both the text and stroke strings are
                        // present; otherwise the title keeps its current colors.
                        JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobTitleBgName);
                        if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                            int textColor = Color.parseColor(jobTitleColor.textColor);
                            int strokeColor = Color.parseColor(jobTitleColor.strokeColor);
                            mJobTitle.setTextColor(textColor);
                            mJobTitle.setOutlineColor(strokeColor);
                        }
                    } else {
                        // Index 1 holds the text color and index 2 the stroke color. -1 entries,
                        // as for ui_com_chengwei08, leave that color unchanged.
                        int textColorResId = titleMap.get(jobTitleBgName)[1];
                        int strokeColorResId = titleMap.get(jobTitleBgName)[2];
                        if (textColorResId != -1) {
                            mJobTitle.setTextColor(getResources().getColor(textColorResId));
                        }
                        if (strokeColorResId != -1) {
                            mJobTitle.setOutlineColor(getResources().getColor(strokeColorResId));
                        }
                    }
                }
            } else {
                if (mJobTitleContainer != null) {
                    mJobTitleContainer.setVisibility(View.GONE);
                }
            }

        } else {
            if (mJobTitleContainer != null) {
                mJobTitleContainer.setVisibility(View.GONE);
            }
        }
        // modtype is passed straight to setImageResource as a drawable resource id. Any value
        // above 0 is shown, and 0 or a negative value hides the icon.
        if(mModTypeView != null){
            if(modtype > 0){
                mModTypeView.setVisibility(VISIBLE);
                mModTypeView.setImageResource(modtype);
            }else{
                mModTypeView.setVisibility(GONE);
            }
        }
    }

    //健壮，需要适应一些无Gif的Icon资源情况
    private boolean isGifResourceExit(String jobTitleBgName){
        // The first frame of a sequence is named after the badge plus "_1". It is only checked
        // when the title-icon GIF option is on; with the option off, this method always returns
        // true.
        if (SwitchManager.get().isAndroidTitleIconGifOptEnable()) {
            String firstFrameName = jobTitleBgName+"_1";
            Drawable drawable = SkinCompatResources.getDrawable(getContext(), firstFrameName);
            if (drawable == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set alliance tag bg with ColorMatrix
     */
    private static void setAllianceTagWithMatrix(TextView target, int resourceId, String targetColor) {
        // A null filter, which happens when the color is empty or cannot be parsed, leaves the
        // target's background unchanged.
        ColorFilter filter = getColorFilter(targetColor);
        if (filter != null) {
            // mutate() gives this view its own drawable state, so the color filter does not tint
            // other views that share the same resource.
            target.setBackgroundResource(resourceId);
            Drawable targetDrawable = target.getBackground().mutate();
            targetDrawable.setColorFilter(filter);
            targetDrawable.invalidateSelf();
        }
    }

    /**
     * Builds an identity color matrix and scales only the red, green and blue diagonal entries by
     * the target color, with alpha and offsets unchanged. A result of 0 from parsing, including a
     * fully transparent black, is treated as no color and returns null.
     */
    private static ColorFilter getColorFilter(String srcColor) {
        ColorMatrix colorMatrix = new ColorMatrix();
        float[] colorTransform = {1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0};

        int srcCol = 0;
        if (!TextUtils.isEmpty(srcColor)) {
            try {
                srcCol = Color.parseColor(srcColor);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("NameView", e.getMessage());
                }
                // The first parse failed, so the string is retried with a leading '#'. If the
                // second parse also fails, srcCol stays 0.
                if (srcColor.charAt(0) != '#') {
                    srcColor = "#" + srcColor;
                }
                try {
                    srcCol = Color.parseColor(srcColor);
                } catch (Exception e1) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("NameView", e.getMessage());
                    }
                }
            }
        }
        ColorFilter colorFilter = null;
        if (srcCol != 0) {
            // Each channel of the target color is divided by 218. For example, "#FF8040" gives a
            // red scale of 255/218 ≈ 1.17, a green scale of 128/218 ≈ 0.59 and a blue scale of
            // 64/218 ≈ 0.29.
            colorTransform[0] = Color.red(srcCol) / 218f;
            colorTransform[6] = Color.green(srcCol) / 218f;
            colorTransform[12] = Color.blue(srcCol) / 218f;

            colorMatrix.set(colorTransform);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
        }

        return colorFilter;
    }

    /**
     * Loads frames named bubbleTopImage_1, _2, and so on from skin resources until the first name
     * that is missing. It then starts a looping animation with 67 ms per frame on mJobTitleFrame.
     */
    private void showGifFrame(String bubbleTopImage) {

        if (mJobTitleFrame != null) {
            // An earlier frame animation that is still running is stopped before the frames for
            // bubbleTopImage are built.
            if (gifFrame != null) {
                if (gifFrame.isRunning()) {
                    gifFrame.stop();
                }
            }
            // A new AnimationDrawable is built on every call, so frames from an earlier badge are
            // never mixed in.
            gifFrame = new AnimationDrawable();
            int i = 0;
            do {
                i++;
                String iconName = bubbleTopImage + "_" + i;
                Drawable drawable = SkinCompatResources.getDrawable(getContext(), iconName);
                if (drawable != null) {
                    // drawable is still strongly held by the local variable, so get() returns the
                    // same object and the frame is always added.
                    SoftReference<Drawable> reference = new SoftReference(drawable);
                    if (reference.get() != null) {
                        drawable = reference.get();
                        gifFrame.addFrame(drawable, 67);
                    }
                } else {
                    // The first missing name ends the sequence. If frames were collected, they
                    // start looping. If there were none, a static background is used instead, and
                    // only when the fix flag is on; otherwise the frame view stays visible and
                    // empty.
                    if (gifFrame.getNumberOfFrames() > 0) {
                        gifFrame.setOneShot(false);
                        mJobTitleFrame.setImageDrawable(gifFrame);
                        gifFrame.start();
                    } else {
                        if (SwitchManager.get().isChengWeiGifFixEnable()) {
                            mJobTitleFrame.setVisibility(View.GONE);
                            if (SwitchManager.get().isCdnResourceEnable()) {
                                if (JobTitleManager.getInstance().getJobTitleMap().containsKey(bubbleTopImage)) {
                                    setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(bubbleTopImage));
                                }
                            } else {
                                // This mirrors the static-badge branch of setName, using the same
                                // titleMap or CDN lookup.
                                int resId = titleMap.get(bubbleTopImage)[0];
                                if (resId != -1) {
                                    mJobTitleContainer.setBackground(getResources().getDrawable(resId));
                                }
                            }
                        }
                    }
                    // This return is the only way out of the do-while loop.
                    return;
                }

            } while (true);
        }
    }


    /**
     * The template comes from the remote config's icon entry when present, or from ChatConstUrl
     * otherwise. Each "{chengweiname}" is replaced by the badge name, so a template ending in
     * "{chengweiname}.png" with "ui_com_chengwei05" ends in "ui_com_chengwei05.png". A null name
     * removes the placeholder, and an empty template returns "".
     */
    public static String getJobTitleUrl(String cwIconName) {
        String url = "";
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null && ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon() != null) {
            url = ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon().getUrl();
        } else {
            url = ChatConstUrl.getChengWeiIconUrl();
        }

        return TextUtils.isEmpty(url) ? "" : url.replace("{chengweiname}", cwIconName == null ? "" : cwIconName);
    }

    /**
     * Downloads the image named drawableName as a file. DATA caching keeps the original bytes on
     * disk for later calls. The file is then decoded as a bitmap and applied to target as a
     * nine-patch background, a tinted fallback, or a plain bitmap.
     */
    private static void setBgWithNinePatch(String drawableName, final TextView target, final int resourceId, final String tagColor) {
        String url = getNinePatchUrl(drawableName);
        Glide.with(target.getContext())
                .download(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        try {
                            Bitmap bitmap;
                            // java.nio.file.Files exists only from API 26, so older devices open
                            // the file with FileInputStream. Both streams are closed by
                            // try-with-resources.
                            if (Build.VERSION.SDK_INT >= 26) {
                                try (InputStream in = Files.newInputStream(resource.toPath())) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } else {
                                try (InputStream in = new FileInputStream(resource)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                            // A bitmap carries a nine-patch chunk only when its PNG holds compiled
                            // nine-patch data. If the file cannot be decoded, bitmap is null and
                            // this call throws, which the outer catch absorbs, leaving the
                            // background unchanged.
                            byte[] bytes = bitmap.getNinePatchChunk();
                            if (bytes != null && NinePatch.isNinePatchChunk(bytes)) {
                                // Valid NinePatch image
                                SDKLog.d("Nine_Patch", drawableName + " is ninePatch");
                                NinePatchDrawable npd = NinePatchChunk.create9PatchDrawable(target.getContext(), bitmap, drawableName);
                                target.setBackgroundDrawable(npd);
                            } else {
                                // Invalid NinePatch image
                                SDKLog.d("Nine_Patch", drawableName + " is not ninePatch");
                                // An image that is not a nine-patch is shown either as the tinted
                                // bundled fallback, when the matrix flag is on, or stretched as a
                                // plain BitmapDrawable.
                                if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                                    setAllianceTagWithMatrix(target, resourceId, tagColor);
                                } else {
                                    BitmapDrawable drawable = new BitmapDrawable(target.getResources(), bitmap);
                                    target.setBackground(drawable);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Nothing is undone when Glide clears the request, so a background already
                    // applied stays on the view.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Same pattern as getJobTitleUrl: the config's nine-patch template, or ChatConstUrl otherwise,
     * with "{ninePatchImage}" replaced by the name and "" returned when no template exists.
     */
    public static String getNinePatchUrl(String drawName) {
        String url = "";
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null && ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage() != null) {
            url = ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage().getUrl();
        } else {
            url = ChatConstUrl.getNinePatchImageUrl();
        }
        return TextUtils.isEmpty(url) ? "" : url.replace("{ninePatchImage}", drawName == null ? "" : drawName);
    }

    /**
     * Does nothing for a null target or an empty URL, which is what the URL builders return when
     * no template exists. The image is applied asynchronously.
     */
    public static void setJobTitleBackground(final ViewGroup target, String url) {
        if (target != null && !TextUtils.isEmpty(url)) {
            if (SwitchManager.get().isAndroidStaticJobTitleOptEnable()) {
                Glide.with(target.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The container is resized to the bitmap's aspect ratio. A 120x40 image
                        // gives a rate of 3.0, so it uses the badge height dimension and a width
                        // of three times that height. A 40x40 image gives a rate of 1, which takes
                        // the name-group dimension as height with an equal width. The width is
                        // truncated by the int cast.
                        double rate = (double) (resource.getWidth()) / (double) (resource.getHeight());
                        final int height;
                        if (rate <= 1) {
                            height = (int) target.getContext().getResources().getDimension(R.dimen.ecg_chatui_name_new_group);
                        } else {
                            height = (int) target.getContext().getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                        }

                        int width = (int) ((double) height * rate);

                        // The layout params must already exist, meaning the container is attached
                        // to a parent; setName has already read them for this container.
                        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        target.setLayoutParams(layoutParams);

                        Drawable drawable = new BitmapDrawable(target.getContext().getResources(), resource);
                        target.setBackground(drawable);
                    }
                });
            } else {
                // Without the static option, the loaded drawable is set as-is, and the container
                // keeps the size setName gave it.
                Glide.with(target.getContext()).load(url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        target.setBackground(resource);
                    }
                });

            }
        }
    }

    /**
     * Requests frames from SequenceFrameLoaderUtils by badge number and plays them on
     * mJobTitleFrame once they are ready. Any earlier animation is stopped first, so only one runs
     * per view.
     */
    private void showGifFrameNew(String bubbleTopImage) {
        releaseAnimation();
        
        // The id changes whenever this view is asked for a different badge. That lets callbacks
        // from an older request recognise that they no longer apply.
        this.currentTargetId = "name_view_" + System.identityHashCode(this) + "_" + bubbleTopImage;

        SequenceFrameLoaderUtils.AnimationTarget target = new SequenceFrameLoaderUtils.AnimationTarget() {
            @Override
            public ImageView getImageView() {
                return mJobTitleFrame;
            }

            @Override
            public String getTargetId() {
                return currentTargetId;
            }

            // The expected id is rebuilt from the captured badge name. After a newer request, or
            // after detach sets currentTargetId to null, this returns false for the older target.
            @Override
            public boolean isTargetValid() {
                return mJobTitleFrame != null && currentTargetId != null && 
                    currentTargetId.equals("name_view_" + System.identityHashCode(NameView.this) + "_" + bubbleTopImage);
            }

            @Override
            public void onAnimationReady(AnimationDrawable animationDrawable) {
                // A stale or detached target drops the animation it was handed without playing it.
                if (!isTargetValid() || mJobTitleFrame == null) return;

                // The animation is kept so that releaseAnimation can stop it on the next request
                // or on detach.
                currentAnimation = animationDrawable;
                
                mJobTitleFrame.setImageDrawable(animationDrawable);
                animationDrawable.start();
                
                com.dalrolio.chat.log.SDKLog.d("AvatarView", "Animation started for: " + bubbleTopImage);
            }

            @Override
            public void onLoadFailed(String error) {
                com.dalrolio.chat.log.SDKLog.e("AvatarView", "Failed to load animation for " + bubbleTopImage + ": " + error);
                if (mJobTitleFrame != null) {
                    mJobTitleFrame.setVisibility(GONE);
                }
            }
        };

        try {
            String expectNum = "01";
            Integer.parseInt(expectNum);
            // For a name like "ui_com_chengwei05" this yields "05", which parses to 5. A name of
            // 15 or fewer characters yields "" and nothing is loaded. Non-digit text makes
            // parseInt throw, and the catch skips loading. In both cases mJobTitleFrame keeps its
            // current image.
            String titleNum = extractNumberFixed(bubbleTopImage);
            if(!TextUtils.isEmpty(titleNum)){
                SequenceFrameLoaderUtils.getInstance().loadTitleFrameAnimation(Integer.parseInt(titleNum), target);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns everything from index 15 onward, so "ui_com_chengwei61" gives "61". A null string or
     * one shorter than 16 characters gives "".
     */
    public static String extractNumberFixed(String str) {
        if (str != null && str.length() >= 16) {
            return str.substring(15);
        }
        return "";
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running animation is stopped and the request id cleared, so a load that completes
        // after detach fails isTargetValid and is not started.
        super.onDetachedFromWindow();
        releaseAnimation();
        currentTargetId = null;
    }

    /**
     * Stops and forgets only the animation from showGifFrameNew; it is safe to call repeatedly.
     * The frame view keeps its drawable, and gifFrame from showGifFrame is not touched here.
     */
    private void releaseAnimation() {
        if (currentAnimation != null) {
            if (currentAnimation.isRunning()) {
                currentAnimation.stop();
            }
            currentAnimation = null;
        }
    }
}
