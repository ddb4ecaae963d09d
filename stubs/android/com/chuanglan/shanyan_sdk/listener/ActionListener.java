// Stand-in for the Shanyan one-key login SDK's ActionListener (com.chuanglan.shanyan_sdk); caller: ShanYanHelper.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
