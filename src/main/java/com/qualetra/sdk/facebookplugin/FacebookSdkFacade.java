package com.qualetra.sdk.facebookplugin;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Every method forwards its arguments to the Facebook SDK; the events logger made by newLogger is
 * kept here. Holding an instance of this class lets the plugin's use of the SDK be replaced as one
 * object.
 */
public class FacebookSdkFacade {
    private AppEventsLogger appEventsLogger;

    public void setApplicationId(String applicationId) {
        FacebookSdk.setApplicationId(applicationId);
    }

    public void setApplicationName(String applicationName) {
        FacebookSdk.setApplicationName(applicationName);
    }

    public void sdkInitialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public void setIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    public void clearLoggingBehaviors() {
        FacebookSdk.clearLoggingBehaviors();
    }

    /**
     * Throws IllegalArgumentException for a name that is no LoggingBehavior.
     */
    public void addLoggingBehavior(String behavior) {
        FacebookSdk.addLoggingBehavior(LoggingBehavior.valueOf(behavior));
    }

    public void activateApp(Application application, String applicationId) {
        AppEventsLogger.activateApp(application, applicationId);
    }

    public void newLogger(Context context, String applicationId) {
        appEventsLogger = AppEventsLogger.newLogger(context, applicationId);
    }

    public boolean hasAppEventsLogger() {
        return appEventsLogger != null;
    }

    public void logEvent(String eventName, Bundle parameters) {
        appEventsLogger.logEvent(eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        appEventsLogger.logPurchase(purchaseAmount, currency, parameters);
    }
}
