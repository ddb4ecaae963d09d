/*
 * A clickable banner tile. Inflating its layout finds the image view, initData stores the entry
 * and loads its picture, and a click reports the banner, then opens its link with
 * CHWebView.openPageByDefault or in WebActivity, chosen by openByBrowser.
 */
package com.weldeno.moduel.floatmain.banner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.PicUtil;

// 广告位子视图
public class BannerItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView img;
    private BannerEntry bannerEntry;

    public BannerItemView(Context context) {
        // Passes null attributes, so this view is built from code rather than from a layout file.
        super(context, null);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_banner_item, this, true);
        img = (ImageView) findViewById(R.id.img);
        setOnClickListener(this);
    }

    public void initData(BannerEntry banner){
        bannerEntry = banner;
        PicUtil.showPicInFloatMain(banner.imgUrl, img);
    }


    @Override
    public void onClick(View v) {

        // A click before initData does nothing, since no entry is stored yet.
        if(bannerEntry != null){
            // 上报点击事件
            NewReportData.bannerClickEventPost(bannerEntry.id);
            NewReportData.otherPageShow();

            if(bannerEntry.openByBrowser()){
                // Casts the context to Activity, so the view must be created with an Activity
                // context or this click throws ClassCastException; the external path wraps the
                // link through HttpClient.getWebData, while the in-app path passes it unchanged.
                CHWebView.openPageByDefault((Activity) getContext(), HttpClient.getWebData(bannerEntry.linkUrl));
            }else{
                WebActivity.lauchWithData((Activity) getContext(), bannerEntry.linkUrl);
            }
        }
    }

}
