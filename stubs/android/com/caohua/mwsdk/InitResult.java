package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's init answer. */
public class InitResult {
    public boolean success;
    public String msg;

    @Override
    public String toString() {
        return "InitResult{success=" + success + ", msg=" + msg + "}";
    }
}
