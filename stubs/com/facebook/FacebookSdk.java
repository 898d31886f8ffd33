/*
 * Stand-in for the Facebook SDK, which no reachable registry serves whole: keeps the settings it
 * is given and logs each call with android.util.Log. Nothing is sent anywhere.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    static final String TAG = "FacebookSdkStandIn";

    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static String applicationId;
    private static String applicationName;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
        Log.i(TAG, "setApplicationId " + id);
    }

    public static synchronized void setApplicationName(String name) {
        applicationName = name;
        Log.i(TAG, "setApplicationName " + name);
    }

    public static synchronized void sdkInitialize(Context context) {
        // This stub only logs; the real sdkInitialize sets up the SDK for the context, which this
        // stub skips.
        Log.i(TAG, "sdkInitialize " + context.getPackageName() + " appId=" + applicationId + " name=" + applicationName);
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static synchronized void clearLoggingBehaviors() {
        loggingBehaviors.clear();
        Log.i(TAG, "clearLoggingBehaviors");
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
        Log.i(TAG, "addLoggingBehavior " + behavior + " debug=" + debugEnabled + " now " + loggingBehaviors);
    }
}
