/*
 * Shows a push image full screen in a translucent dialog with a close button, then either acts on
 * the push or records that it was closed. The constructor inflates the content. The caller sets
 * the PushData and the drawable, given in dp, before the window first gets focus. On that first
 * focus, caculateWH fits the image into its parent and the image scales in, after which the close
 * button fades in. A tap on the image, a tap on close, or the back key starts a single scale-out
 * through startAnimDismiss. When that ends, the dialog is dismissed and either carries out the
 * push action or notifies FloatTipDialog. dismiss also detaches and drops the drawable.
 */
package com.weldeno.moduel.push.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class PicPushDialog  extends Dialog implements  View.OnClickListener  {

    private  static final String TAG = "PicPushDialog";
    Activity activity;
    ImageView imgPic;
    View btnClose;
    View contentView;
    PushData pushData;
    Drawable drawable;
    int drawableWidth;
    int drawableHeight;
    public PicPushDialog(Activity context) {
        // The theme gives a full-screen, translucent window with no title.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // The dialog stays cancelable, but BackListener consumes the back key and runs the
        // animated close instead. Touches outside the image do not cancel.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new BackListener());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setStatusTranslucent();
        // From Android P on, content may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    private void setStatusTranslucent(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    boolean onWindowFocusChanged;
    @Override
    public void  onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG,"onWindowFocusChanged");
        if(!onWindowFocusChanged) {
            onWindowFocusChanged = true;
            caculateWH();
            picShowAnim();
        }
    }
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(PluginApplication.getContext());
        contentView = inflater.inflate(RR.layout.ch_dialog_pic_push, null);
        imgPic = (ImageView) contentView.findViewById(RR.id.ch_dialog_pic_push_img);
        btnClose =  contentView.findViewById(RR.id.ch_dialog_pic_push_close);
        imgPic.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }
    public void setPushData(PushData pushData) {
         this.pushData= pushData;
    }
    /**
     * The sizes are read as dp and converted to pixels; 300x400 at density 3 becomes 900x1200.
     * This must happen before the first focus, because caculateWH reads these values.
     */
    public void setDrawable(Drawable drawable,int drawableWidth, int drawableHeight) {
        float scale = PluginApplication.getContext().getResources().getDisplayMetrics().density;
        this.drawable = drawable;
        this.drawableWidth = (int) (drawableWidth*scale);
        this.drawableHeight = (int) (drawableHeight*scale);
        LogUtil.d(TAG, "drawableWidth", this.drawableWidth, "drawableHeight", this.drawableHeight);
    }

    /**
     * Fits the drawable inside its parent and keeps its aspect ratio. Traced against a 1080x1920
     * parent: 900x1200 stays as it is; 900x2400 becomes 720x1920; 1200x900 becomes 1080x810;
     * 2160x4800 has a ratio of 2.22, above 1.78, so it becomes 864x1920.
     */
    private void caculateWH() {
        int parentWidth=((ViewGroup)imgPic.getParent()).getWidth();
        int parentHeight=((ViewGroup)imgPic.getParent()).getHeight();
        LogUtil.d(TAG, "img parentWidth",parentWidth,"parentHeight",parentHeight );
        ViewGroup.LayoutParams params=imgPic.getLayoutParams();
        int tmpWidth=drawableWidth;
        int tmpHeight=drawableHeight;
        if(drawableWidth<=parentWidth&&drawableHeight<=parentHeight){
            // fits inside the parent, keep the original size
        }else{
            if(drawableWidth<parentWidth){
                tmpWidth=(int)(1.0f*drawableWidth*parentHeight/drawableHeight);
                tmpHeight=parentHeight;
            }else if(drawableHeight< parentHeight){
                tmpHeight=(int)(1.0f*drawableHeight*parentWidth/drawableWidth);
                tmpWidth = parentWidth;
            }else{
                boolean outAdaptive =1.0f*drawableHeight/drawableWidth>(1.0f*parentHeight/parentWidth);
                if(outAdaptive){
                    tmpWidth = (int)(1.0f*drawableWidth*parentHeight/ drawableHeight );
                    tmpHeight=parentHeight;
                }else{
                    tmpHeight =(int) ( 1.0f * drawableHeight* parentWidth / drawableWidth);
                    tmpWidth = parentWidth;
                }
            }
        }
        params.width = tmpWidth;
        params.height = tmpHeight;
        imgPic.setLayoutParams(params);
        // FIT_XY stretches the image to the computed box. The box already keeps the drawable's
        // aspect ratio, so the image does not distort.
        if (imgPic.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imgPic.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imgPic.setImageDrawable(drawable);
        imgPic.setVisibility(View.VISIBLE);
        LogUtil.d(TAG, "img width", tmpWidth,"height",tmpHeight);
        // tmpHeight1 is half the unused parent height. With a 1920 parent, a 1200 image and
        // density 3, the margin is 45 + 360 - 81 = 324 px. A result of zero or less leaves the
        // layout's margin unchanged.
        int tmpHeight1 = (int) ((parentHeight -tmpHeight)/2.0f);
        int alphaH = ViewUtil.dp2px(getContext(), 15);
        int btnH = ViewUtil.dp2px(getContext(), 27);
        int this_size = alphaH + tmpHeight1 - btnH;
        if(this_size>0){
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) btnClose.getLayoutParams();
            params1.bottomMargin = this_size;
            btnClose.setLayoutParams(params1);
            LogUtil.d(TAG, "set btnClose bottomMargin", this_size);
        }
    }

    /**
     * Grows from 30% to full size around the image center over 300 ms, then starts the close
     * button fade.
     */
    private void picShowAnim() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPic.startAnimation(scaleAnimation);

    }
    /**
     * The reverse of picShowAnim; click chooses what happens once it ends.
     */
    private void picDismissAnim(final  boolean click) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed first, then the push is acted on. On the click path
                // pushData must have been set through setPushData. A non-empty linkUrl takes
                // priority over playType.
                dismiss();
                if(click) {
                    if(pushData.type==1 ){
                        Api.pushClick(pushData.id,pushData.type,pushData.logId);
                    }
                    if (!TextUtils.isEmpty(pushData.linkUrl)) {
                        String link = HttpClient.getWebData(pushData.linkUrl);
                        WebActivity.lauchByPush(activity, link);
                    } else {
                        if (pushData.playType == 1) {
                            String promoteValue = HttpClient.getWebData(pushData.playValue);
                            WebActivity.lauchByPush(activity, promoteValue);
                        }

                        // playType 2 does something only when playValue is "floatball".
                        if (pushData.playType == 2 && "floatball".equals(pushData.playValue)) {
                            FloatBallHelper.getInstance().callOnClick();
                        }

                        if (pushData.playType == 3) {
                            PushHelper.getPromoteLink( pushData.playValue);
                        }
                    }
                }else{
                    // Runs on the close path, whether from the close button or the back key.
                    FloatTipDialog.checkByImgPushClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgPic.startAnimation(scaleAnimation);
    }
    private void btnAnim() {
        // Fades the close button in from fully transparent after a 200 ms delay, taking 200 ms.
        ObjectAnimator btnAnim = ObjectAnimator.ofFloat(btnClose, "alpha", new float[]{0,1});
        btnAnim.setStartDelay(200);
        btnAnim.setDuration(200);
        btnAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        btnAnim.start();
    }
    @Override
    public void onClick(View v) {
        // A tap on the image takes the click path. The close button records reachClose when
        // pushData is present, tells PushHelper, and then closes without a click.
        if(v==imgPic){
            startAnimDismiss(true);
        }else if(v==btnClose){
            if(pushData!=null) {
                Stat.reachClose(pushData.logId);
            }
            PushHelper.getInstance().picPushClose();
            startAnimDismiss(false);
        }
    }

    boolean dismissAnimRun;
    /**
     * dismissAnimRun lets only the first request run. Both views are also disabled and the close
     * button is hidden, so taps during the animation do nothing.
     */
    private void startAnimDismiss(final boolean click) {
        if(dismissAnimRun){
            return;
        }
        dismissAnimRun=true;
        imgPic.setEnabled(false);
        btnClose.setEnabled(false);
        btnClose.setVisibility(View.INVISIBLE);
        picDismissAnim(click);
    }

    @Override
    public void dismiss() {
        // After the window is gone, the drawable's callback is cleared and the image is removed
        // from the content view. Any Exception thrown is logged rather than passed on.
        try {
            super.dismiss();
            Drawable imgPicDrawable = imgPic.getDrawable();
            if (null != imgPicDrawable) {
                imgPicDrawable.setCallback(null);
            }
            imgPic.setImageDrawable(null);
            drawable=null;
            ((ViewGroup)contentView).removeView(imgPic);
        }catch (Exception e){
            LogUtil.e(e, new Object[]{TAG,"dismiss"});
        }
    }


    class BackListener implements DialogInterface.OnKeyListener{

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back-key down is handled; repeats are ignored. The press is always
            // consumed, even while dismissing, so Dialog's own cancel never runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if(dismissAnimRun){
                    return true;
                }
                startAnimDismiss(false);
                if(pushData!=null) {
                    Stat.reachClose(pushData.logId);
                }
                PushHelper.getInstance().picPushClose();
                return true;
            }else{
                return false;
            }
        }
    }
}
