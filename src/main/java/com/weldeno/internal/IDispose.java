/*
 * Implementations release whatever they hold when dispose is invoked.
 */
package com.weldeno.internal;

/**
 * 注销或退出时释放资源
 */
public interface IDispose {
    void dispose();
}
