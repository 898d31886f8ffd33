/*
 * Stand-in for the Facebook SDK's app events logger, which no reachable registry serves whole:
 * logs each app event it would send with android.util.Log. Nothing is sent anywhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLoggerStandIn";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Application application, String applicationId) {
        // This stub only logs; the real activateApp starts tracking app activation.
        Log.i(TAG, "activateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        Log.i(TAG, "newLogger " + applicationId);
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + applicationId + " " + eventName + " " + asText(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + applicationId + " " + purchaseAmount + " " + currency.getCurrencyCode() + " " + asText(parameters));
    }

    private static String asText(Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        // A null Bundle throws here, unlike the Facebook SDK, which accepts null parameters.
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        return values.toString();
    }
}
