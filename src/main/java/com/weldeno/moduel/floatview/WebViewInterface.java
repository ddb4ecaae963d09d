/*
 * Methods a host implements so its embedded web view gets a container and context, reports
 * progress, and can ask the host to dismiss, hide or reshow.
 */
package com.weldeno.moduel.floatview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The dialog or activity hosting a WebViewMgr.
 */
public interface WebViewInterface {
    ViewGroup getWebViewContainer();

    void setProgress(int progress, String url);

    Context getContext();

    void dismissDialog();

    void reshow();

    void hideDialog();

    void setSystemMsgRedState(int state);
}
