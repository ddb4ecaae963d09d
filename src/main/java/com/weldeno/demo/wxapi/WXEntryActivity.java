/*
 * Receives the result Intent from WeChat, hands it to WXLogin.handleIntent with itself as the
 * event handler, and finishes at once. Responses that reach onResp are forwarded to WXLogin, and
 * requests are ignored.
 */
package com.weldeno.demo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.weldeno.moduel.login.wx.WXLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer; the SDK's WXLogin reads it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXLogin.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXLogin.onResp(resp);
    }
}
