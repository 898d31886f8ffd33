/*
 * Forwards each AppsFlyer call the plugin needs to the library's shared singleton, adding no logic
 * of its own. Every method fetches AppsFlyerLib.getInstance() again on each call instead of
 * caching it, so an instance of this class carries no state and callers can hold it as an ordinary
 * field.
 */
package com.qualetra.sdk.appsflyerplugin;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerLibFacade {
    public void setDebugLog(boolean loggingEnabled) {
        AppsFlyerLib.getInstance().setDebugLog(loggingEnabled);
    }

    public void setCustomerIdAndTrack(String platformUserId, Context context) {
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(platformUserId, context);
    }

    public void trackEvent(Context context, String event, Map<String, Object> eventData) {
        AppsFlyerLib.getInstance().trackEvent(context, event, eventData);
    }

    public void waitForCustomerUserId(boolean waitForCustomerUserId) {
        AppsFlyerLib.getInstance().waitForCustomerUserId(waitForCustomerUserId);
    }

    /**
     * The listener receives the library's conversion and attribution callbacks; the context is
     * passed through unchanged.
     */
    public void init(String devKey, AppsFlyerConversionListener conversionDataListener, Context ctx) {
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, ctx);
    }

    public void sendDeepLinkData(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }
}
