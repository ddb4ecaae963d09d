/*
 * Shows a picture push as a dialog on the given activity, but only after its image has finished
 * loading. show dismisses any earlier dialog and keeps the activity only through a WeakReference.
 * It then preloads the image through Glide, with both disk and memory caching off, and the load
 * callback hands the drawable and its size to showDialog. showDialog checks the activity is still
 * alive and not finishing before building the PicPushDialog and sending the show statistic. If
 * dismiss is called while the image is still loading, the cleared reference makes showDialog skip
 * the dialog.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.engine.DiskCacheStrategy;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.view.PicPushDialog;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;

public class PicPushUI implements IPushUI {
    private static final String TAG = "PicPushUI";
    private WeakReference<Activity> weakReference;
    private PicPushDialog picDialog;
    private PushData pushData;

    @Override
    public void setData(PushData data) {
        this.pushData = data;
    }

    @Override
    public void show(Activity activity) {
        //显示前先dismiss
        dismiss();

        weakReference = new WeakReference<>(activity);

        //预加载图片, 加载完成后显示对话框
        final Context context = PluginApplication.getContext();
        final String imgUrl = pushData.iconUrl;
        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                LogUtil.e(e, TAG, "onException", s);
                // Returning false lets Glide handle the failure normally; no dialog is shown.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                if (glideDrawable == null) {
                    LogUtil.d(TAG, "onResourceReady glideDrawable = null");
                    return false;
                }

                int width = glideDrawable.getIntrinsicWidth();
                int height = glideDrawable.getIntrinsicHeight();
                LogUtil.d(TAG, "onResourceReady width", width, "height", height);

                // The image's own pixel size is passed on so the dialog can size itself to it.
                showDialog(glideDrawable, width, height);
                return false;
            }
        };

        // preload only fetches the image; the listener is what leads to showDialog.
        Glide.with(context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(requestListener)
                .preload();
    }

    private void showDialog(Drawable drawable, int width, int height) {
        if (weakReference == null || weakReference.get() == null) {
            LogUtil.e(TAG, "showDialog activity error");
            return;
        }

        final Activity activity = weakReference.get();
        if (activity.isFinishing()) {
            LogUtil.e(TAG, "showDialog activity error");
            return;
        }

        try {
            picDialog = new PicPushDialog(activity);
            picDialog.setDrawable(drawable, width, height);
            picDialog.setPushData(pushData);
            picDialog.show();
            //显示推送图片的协议上传
            Stat.pushShowEvent(pushData.logId);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "showPicDialog");
        }
    }

    @Override
    public void dismiss() {
        LogUtil.d(TAG, "dismiss", picDialog);
        if (picDialog != null && picDialog.isShowing()) {
            picDialog.dismiss();
        }

        picDialog = null;
        // Clearing the reference stops a pending image load from showing the dialog on this
        // activity.
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
    }

    @Override
    public boolean isShown() {
        return picDialog != null && picDialog.isShowing();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {}

    @Override
    public int getType() {
        return 1;
    }
}
