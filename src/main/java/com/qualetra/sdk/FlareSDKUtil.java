package com.qualetra.sdk;

import java.util.Map;

public class FlareSDKUtil {
    /**
     * True only when the value under key is Boolean true.
     */
    public static boolean isOptionalConfigFlagSet(Map<String, Object> config, String key) {
        return Boolean.TRUE.equals(config.get(key));
    }
}
