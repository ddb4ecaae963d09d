/*
 * Fixed build constants for the host shell: version numbers, a channel name and the build-time
 * string returned by getBuildTime.
 */
package com.weldeno.external;

/**
 * 宿主（SDK外壳）的构建信息
 */
public class HostConfig {
    public static final int HOST_VERSION = 100;
    public static final String HOST_CHANNEL = "weldeno";
    public static final int HOST_PLUGIN_VERSION = 100;
    private static final String BUILD_TIME = "2026-12-16";

    public static String getBuildTime() {
        return BUILD_TIME;
    }
}
