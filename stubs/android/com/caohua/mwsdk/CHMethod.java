package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's optional features, asked through CHPlatform.isSupportMethod. */
public enum CHMethod {
    Logout, SwitchLogin, Exit
}
