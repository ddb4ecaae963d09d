/*
 * Unchecked exception that carries only a message and reports SDK integration or configuration
 * errors.
 */
package com.weldeno.api;

/**
 * SDK接入或配置错误
 */
public class WeldeNoException extends RuntimeException {

    public WeldeNoException(String msg) {
        super(msg);
    }
}
