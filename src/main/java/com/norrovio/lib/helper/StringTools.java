package com.norrovio.lib.helper;

public class StringTools {

    /**
     * False for null and "". A string of spaces counts as having length.
     */
    public static boolean hasLength(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Gives a link without a scheme the https scheme, e.g. "example.com" becomes
     * "https://example.com"; a link with a scheme is returned as it is.
     */
    public static String appendSslProtocol(String url) {
        // url must not be null. Any "://" counts as a scheme.
        if (url.contains("://")) {
            return url;
        }
        return "https://" + url;
    }
}
