/*
 * A plugin that accepts SDK events by name and parameter map.
 */
package com.qualetra.sdk;

import java.util.Map;

public interface IFlareSDKEventPlugin {
    void trackEvent(String eventName, Map<String, Object> parameters);
}
