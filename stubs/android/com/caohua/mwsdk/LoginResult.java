package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's sign-in answer: a user and session token, or an error. */
public class LoginResult {
    public String sdkUserId;
    public String sdkToken;
    public String sdkUserName;
    public String extensionJson;
    private final int errorCode;
    private final String errorMsg;

    LoginResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
