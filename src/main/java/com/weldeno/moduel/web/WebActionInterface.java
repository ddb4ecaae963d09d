/*
 * Callbacks a web page host supplies: POST parameters, URL-loading override, dismissal and close
 * handling.
 */
package com.weldeno.moduel.web;

import android.webkit.WebView;

import com.weldeno.http.Params;

public interface WebActionInterface extends UrlCloseAction {

    Params getPostParams();

    boolean overrideUrlLoading(WebView view, String url);

    void onDismiss();
}
