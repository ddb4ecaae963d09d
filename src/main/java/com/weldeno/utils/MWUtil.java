/*
 * Checks whether a named aggregation SDK class is on the classpath by loading it by name, and
 * reads its package's manifest implementation version. The class is looked up again on every call.
 */
package com.weldeno.utils;

/**
 * 是否通过聚合SDK（com.caohua.mwsdk）接入
 */
public class MWUtil {
    private static final String MW_CLASS = "com.caohua.mwsdk.CHPlatform";

    public static boolean isCHMWCall() {
        return loadMWClass() != null;
    }

    /**
     * 聚合SDK包的版本号，没有时返回""
     */
    public static String getVersion() {
        Class<?> cls = loadMWClass();
        // The package or its version can be missing, for example when the jar manifest has no
        // version entry; each such case returns "".
        if (cls == null || cls.getPackage() == null || cls.getPackage().getImplementationVersion() == null) {
            return "";
        }
        return cls.getPackage().getImplementationVersion();
    }

    private static Class<?> loadMWClass() {
        try {
            return Class.forName(MW_CLASS);
        } catch (Throwable e) {
            return null;
        }
    }
}
