package com.weldeno.moduel.floatball.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.load.resource.gif.GifDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

/**
 * Pushed picture (动效 / 顶部大图) shown in place of the main ball for endTime seconds, then the
 * normal ball comes back.
 */
public class ActImgView extends BaseView implements ISetData {
    private static final String TAG = "ActImgView";
    public static final int FLOAT_TYPE = 3;
    FloatPushData data;

    public ActImgView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void setData(FloatPushData data) {
        this.data = data;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_web_push_close");
    }

    @Override
    public void init(View view) {
        ImageView imageView = (ImageView) view.findViewById(RR.id.get("img_icon"));
        if (data != null && data.drawable != null) {
            imageView.setImageDrawable(data.drawable);
            if (data.drawable instanceof GifDrawable) {
                ((GifDrawable) data.drawable).start();
            }
        }
    }

    @Override
    public void doFloatBallAnim() {
        long mills = data != null && data.endTime > 0 ? data.endTime * 1000 : 5000;
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                isFloatBallAnimRun = false;
                if (!removed) {
                    FloatBallHelper.setFloatData(0, null);
                }
            }
        }, mills);
    }

    @Override
    public void changeState(boolean normal, boolean move) {
    }

    @Override
    public void scrollOverHalf(boolean left) {
    }

    public static void loadImage(final FloatPushData data) {
        String url = FloatBallHelper.getInstance().isLeft() ? data.portraitImageUrl : data.landscapeImageUrl;
        if (TextUtils.isEmpty(url)) {
            url = TextUtils.isEmpty(data.portraitImageUrl) ? data.landscapeImageUrl : data.portraitImageUrl;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "loadImage url null");
            return;
        }
        Glide.with(PluginApplication.getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.e(e, TAG, "onException", model);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource != null) {
                    data.drawable = resource;
                    data.width = resource.getIntrinsicWidth();
                    data.height = resource.getIntrinsicHeight();
                    FloatBallHelper.setFloatData(FLOAT_TYPE, data);
                }
                return false;
            }
        }).preload();
    }
}
