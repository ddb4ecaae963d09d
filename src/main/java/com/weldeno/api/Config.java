package com.weldeno.api;

/**
 * 接入方的SDK配置
 */
public class Config {
    /**
     * 强制隐藏浮标
     */
    public boolean hideFloatBall;
}
