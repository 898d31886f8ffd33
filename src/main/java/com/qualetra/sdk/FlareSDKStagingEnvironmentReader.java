/*
 * Tests the FLAG_DEBUGGABLE bit of the app's flags; the test helper start sets or clears that bit
 * to switch environments.
 */
package com.qualetra.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class FlareSDKStagingEnvironmentReader {
    /**
     * A debuggable app uses the staging environment.
     */
    public static boolean isStagingEnvironment(Application application) {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
