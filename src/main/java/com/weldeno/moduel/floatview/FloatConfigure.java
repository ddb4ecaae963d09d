package com.weldeno.moduel.floatview;

/**
 * Float menu configuration: typed links opened in the float web views.
 */
public class FloatConfigure {

    public static class TypeLinkEntry {
        public String linkUrl;
        /**
         * "get" or "post" to load the link with the common parameters, else loaded as it is.
         */
        public String method;
    }
}
