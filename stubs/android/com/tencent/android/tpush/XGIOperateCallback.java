package com.tencent.android.tpush;

/** Stand-in for Tencent push (TPNS): the answer to XGPushManager.registerPush. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
