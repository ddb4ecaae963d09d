/*
 * Failure result from the server, exposing only its error message text.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 服务器返回的失败结果
 */
public class ErrorResponse {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
