package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's answer to CHPlatform.specialEvent. */
public interface ISpecialListener {
    void onResult(String ret);
}
