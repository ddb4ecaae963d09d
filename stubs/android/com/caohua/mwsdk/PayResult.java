package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's billing answer. */
public class PayResult {
    private final boolean success;
    private final String cpOrder;
    private final String sdkOrder;
    private final String extension;
    private final String errorMsg;
    private final int errorCode;

    public PayResult(boolean success, String cpOrder, String sdkOrder, String extension, String errorMsg, int errorCode) {
        this.success = success;
        this.cpOrder = cpOrder;
        this.sdkOrder = sdkOrder;
        this.extension = extension;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public String getExtension() {
        return extension;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
