/*
 * Shows a pushed image, static or animated GIF, sized within bounds derived from 90 dp. The static
 * loadImage starts the flow: it picks a URL by side and downloads it with Glide without caching.
 * It then stores the drawable and its intrinsic size in the FloatPushData and passes it to
 * WebPushBallHelper.show with the value 8. init needs that data already set through setData, since
 * setView reads its drawable and size.
 */
package com.weldeno.moduel.floatball.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.engine.DiskCacheStrategy;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.load.resource.gif.GifDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.moduel.floatball.control.WebPushBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class WebCloseImgView extends BaseView implements ISetData {
    private static final String TAG = "WebCloseImgView";
    private ImageView imageView;
    FloatPushData data;

    public WebCloseImgView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void setData(FloatPushData data) {
        this.data = data;
    }
    private void setView() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        setWH(params, data.width, data.height);
        imageView.setLayoutParams(params);
        // A null drawable leaves only the computed size applied; a GifDrawable is started here so
        // that it plays.
        if (data.drawable != null) {
            Drawable drawable = data.drawable;

            imageView.setImageDrawable(data.drawable);
            if(drawable instanceof GifDrawable){
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.start();
            }
        }
    }

    @Override
    public void doFloatBallAnim() {

    }


    @Override
    public void onRemove() {
        LogUtil.d(TAG, "onRemove");
        // Only marks the view as removed; nothing else is released here.
        removed = true;
    }

    private void floatBallAnimEnd() {

    }

    @Override
    protected void startFloatBallSlideAnim() {

    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_web_push_close");
    }

    @Override
    public void init(View view) {
        imageView = (ImageView) view.findViewById(RR.id.get("img_icon"));
        setView();
    }

    public void scrollOverHalf(boolean left) {

    }

    @Override
    public void changeState(boolean normal, boolean move) {

    }

    /**
     * Scales the image size into px bounds: maxW is 90 dp, maxH is 163, and minWpx is 90 times
     * maxW/maxH. At density 2, maxW is 180 and minWpx is 99. A 300x200 image exceeds maxH and
     * becomes 180x120. A 120x80 image is in range and is scaled by about 1.104 to 132x88. A 60x80
     * image is below the minimum height and becomes 74x99.
     */
    private void setWH(ViewGroup.LayoutParams params, int originW, int orginH){

        Context context = PluginApplication.getContext();
        int maxW = ViewUtil.dp2px(context, 90);
        int minW = 90;
        int maxH = 163;
        float ratio_w = (float) maxW / maxH;
        int minWpx = (int) (minW * ratio_w);
        int mWidth = originW;
        int mHeight = orginH;
        // The longer side is tested against the bounds, and integer division truncates. A 0x0 size
        // takes the first case with originW as the divisor and throws ArithmeticException.
        if (mWidth >= mHeight) {
            // 宽>=高
            if (mWidth < minWpx) {
                // 宽 < 最小宽：（控件宽 = 最小宽； 控件高 = 最小宽 * 原始高 / 原始宽）
                mWidth = minWpx;
                mHeight = orginH * minWpx / originW;
            } else if (mWidth > maxH) {
                // 宽 > 最大高：（控件宽 = 图片最大宽；控件高 = 图片最大宽 * 原始高 / 原始宽）
                mWidth = maxW;
                mHeight = orginH * maxW / originW;
            } else {
                // 控件宽 = 原始宽 *（图片最大宽 / 图片最大高）
                mWidth = (int) (mWidth * ratio_w);
                // 控件高 = 原始高 *（ 图片最大宽 /图片最大高）
                mHeight = (int) (orginH * ratio_w);
            }
        } else {
            // 高>宽
            // 高 < 最小宽：（控件高 = 最小宽； 控件宽 = 最小宽 * 原始宽 / 原始高）
            if (mHeight < minWpx) {
                mHeight = minWpx;
                mWidth = originW * minWpx / orginH;
            } else if (mHeight > maxH) {
                // 高 > 最大高: (控件高 = 图片最大宽 ； 控件宽 = 图片最大宽 * 原始宽 / 原始高)
                mHeight = maxW;
                mWidth = originW * maxW / orginH;
            } else {
                // 控件宽 = 原始宽 *（图片最大宽 / 图片最大高）
                mWidth = (int) (mWidth * ratio_w);
                // 控件高 = 原始高 *（图片最大宽 / 图片最大高）
                mHeight = (int) (orginH * ratio_w);
            }
        }
        params.height = mHeight;
        params.width = mWidth;
    }


    public static void loadImage(final FloatPushData data) {
        // With neither URL set, nothing is loaded and show is not called.
        if(TextUtils.isEmpty(data.landscapeImageUrl) && TextUtils.isEmpty(data.portraitImageUrl)){
            LogUtil.e(TAG, "loadImage url null");
            return;
        }
        Context context = PluginApplication.getContext();
        String url = null;
        // The left side prefers the portrait URL and the other side the landscape one; each falls
        // back to the other when empty.
        if(WebPushBallHelper.getInstance().isLeft()){
            url = data.portraitImageUrl;
            if(TextUtils.isEmpty(url)) url = data.landscapeImageUrl;
        }else {
            url = data.landscapeImageUrl;
            if(TextUtils.isEmpty(url)) url = data.portraitImageUrl;
        }

        RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.e(e, TAG, "onException", model);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // A null resource is logged and dropped, so nothing is shown.
                if (resource == null) {
                    LogUtil.d(TAG, "onResourceReady glideDrawable = null");
                    return false;
                }
                // The intrinsic size stored here is what setWH later scales.
                data.drawable = resource;
                data.width = resource.getIntrinsicWidth();
                data.height = resource.getIntrinsicHeight();

                WebPushBallHelper.getInstance().show(8, data);

                return false;
            }
        };

        // Skipping both caches means each call fetches the image again. preload runs the request
        // without a view, so the listener alone delivers the result.
        Glide.with(context).load(url).listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).preload();

    }
}
