package com.weldeno.moduel.floatview;

/**
 * Float menu data of the old web float menu: the link a ball click opens (null when none).
 */
public class FloatDataEntry {

    private static FloatConfigure.TypeLinkEntry clickDefault;

    public static FloatConfigure.TypeLinkEntry getClickDefault() {
        return clickDefault;
    }
}
