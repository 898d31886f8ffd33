/*
 * Builds a FlareSDKConfig for the given environment, with no key.
 */
package com.qualetra.sdk;

import android.app.Application;

public class FlareSDKConfigReader {
    public static FlareSDKConfig getFlareSDKConfig(Application application, boolean isStaging) {
        return new FlareSDKConfig(application, null, isStaging);
    }
}
