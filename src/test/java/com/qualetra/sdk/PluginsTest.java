/*
 * Swaps the AppsFlyer and Facebook facades inside the loaded plugins for recording subclasses,
 * using reflection. Each test can then compare the exact calls those SDKs would receive, in the
 * shared sent list. Other tests check stored tracking attributes across starts, the crash
 * handler's restored user and Facebook config checks. Facades must be replaced after start and
 * before any activity setup or call they should capture.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.qualetra.sdk.appsflyerplugin.AppsFlyerLibFacade;
import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.facebookplugin.FacebookSdkFacade;

import net.hockeyapp.android.CrashManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.qualetra.sdk.FlareSDKTest.log;
import static com.qualetra.sdk.FlareSDKTest.start;
import static com.qualetra.sdk.eventmapping.FlareSDKEventMapTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both recording facades share this list, so it shows the order of calls across SDKs.
     */
    private final List<String> sent = new ArrayList<>();

    /** Records what the AppsFlyer plugin hands to the AppsFlyer SDK. */
    private class RecordingAppsFlyer extends AppsFlyerLibFacade {
        @Override public void setCustomerIdAndTrack(String platformUserId, Context context) { sent.add("user " + platformUserId); }
        @Override public void trackEvent(Context context, String event, Map<String, Object> data) { sent.add(event + " " + (data == null ? null : new TreeMap<>(data))); }
        @Override public void init(String devKey, AppsFlyerConversionListener listener, Context context) { sent.add("init " + devKey); }
        /**
         * Overridden as no-ops and not recorded.
         */
        @Override public void waitForCustomerUserId(boolean wait) { }
        @Override public void sendDeepLinkData(Activity activity) { }
    }

    /** Records what the Facebook plugin hands to the Facebook SDK; text values are quoted. */
    private class RecordingFacebook extends FacebookSdkFacade {
        @Override public void logEvent(String eventName, Bundle parameters) { sent.add(eventName + " " + text(parameters)); }
        @Override public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) { sent.add("purchase " + amount + " " + currency + " " + text(parameters)); }
    }

    private static String text(Bundle bundle) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Quoting tells strings from numbers: fb_content_id="gems" was sent as text,
            // fb_num_items=2 as a number.
            values.put(key, value instanceof String ? "\"" + value + "\"" : value);
        }
        return values.toString();
    }

    private static void replace(FlareSDK sdk, Class<?> pluginClass, String field, Object value) throws Exception {
        for (FlareSDKPlugin plugin : sdk.availablePlugins) {
            if (pluginClass.isInstance(plugin)) {
                // getDeclaredField looks only at pluginClass itself, so the field must be declared
                // there and not inherited; every matching plugin instance gets the value.
                Field f = pluginClass.getDeclaredField(field);
                f.setAccessible(true);
                f.set(plugin, value);
            }
        }
    }

    @Test
    public void appsFlyerTracksEventsOnlyAfterPlatformUserAndInitializesOnce() throws Exception {
        FlareSDK sdk = start(app, false);
        // Replaced before any activity exists, so the init call lands in the recording facade.
        replace(sdk, AppsFlyerPlugin.class, "appsFlyerLibFacade", new RecordingAppsFlyer());
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        // Sent before any platform user is set, so it produces no entry.
        sdk.trackPlayerLevel(2);
        sdk.setPlatformUser("p1");
        // A second user adds nothing: only p1 is recorded, with one af_login.
        sdk.setPlatformUser("p2");
        sdk.trackPlayerLevel(3);
        // NotMapped has no entry, so it only warns.
        sdk.trackEvent("NotMapped");

        // init appears once, although two activities were created.
        assertEquals(Arrays.asList("init qX7dE2kPz9WmR4tYbN6vLc", "user p1", "af_login null", "af_level_achieved {af_level=3}"), sent);
        assertTrue(log("AppsFlyerPlugin").contains("W Event NotMapped is not mapped in configuration."));
    }

    @Test
    public void facebookNeedsActivityThenSendsMappedRenamedEventsAsText() throws Exception {
        FlareSDK sdk = start(app, false);
        replace(sdk, FacebookPlugin.class, "facebookSdkFacade", new RecordingFacebook());
        // Before any activity the Facebook events logger is missing, so this first completion is
        // skipped with a warning.
        sdk.trackTutorialCompleted();
        Robolectric.buildActivity(Activity.class).setup();
        sdk.trackTutorialCompleted();
        // boss is renamed to fb_content_id while hp, which is not listed, keeps its name; both
        // numbers arrive quoted, so the plugin sends parameter values as text.
        sdk.trackEvent("BossDefeated", map("boss", 7, "hp", 0));
        sdk.trackEvent("NotMapped");

        assertEquals(Arrays.asList("fb_mobile_tutorial_completion {}", "boss_defeated {fb_content_id=\"7\", hp=\"0\"}"), sent);
        assertTrue(log("FacebookPlugin").contains("W eventsLogger not initialized, skipping event"));
        assertTrue(log("FacebookPlugin").contains("W Event NotMapped is not mapped in configuration"));
    }

    @Test
    public void purchasesReachOnlyPluginsWithPurchaseTrackingAndBadCurrencyIsAnError() throws Exception {
        FlareSDK sdk = start(app, true);
        replace(sdk, AppsFlyerPlugin.class, "appsFlyerLibFacade", new RecordingAppsFlyer());
        replace(sdk, FacebookPlugin.class, "facebookSdkFacade", new RecordingFacebook());
        sdk.setPlatformUser("p1");
        Robolectric.buildActivity(Activity.class).setup();
        // Drops the entries from user and activity setup, so only purchase calls remain.
        sent.clear();
        // Only Facebook records the purchase and the AppsFlyer recording gets nothing; the
        // transaction id 2 appears as fb_num_items.
        sdk.trackPurchase(1.5, "USD", "gems", 2);
        // XYZ fails currency parsing, so Facebook logs an error and records nothing.
        sdk.trackPurchase(1, "XYZ", "gems", 3);

        assertEquals(Collections.singletonList("purchase 1.5 USD {fb_content_id=\"gems\", fb_num_items=2}"), sent);
        assertTrue(log("FacebookPlugin").contains("E Error while parsing currency code XYZ"));
    }

    @Test
    public void trackingUserAttributesAreNewUntilHandedOutAndAgainWhenConfigChanges() {
        FlareSDK first = start(app, false);
        // No handed-out copy is stored yet, so the configured attributes count as new.
        assertTrue(first.hasNewTrackingUserAttributes());
        assertEquals(map("segment", "players", "abTestGroup", "B", "season", 3), first.getTrackingUserAttributes());
        assertFalse(first.hasNewTrackingUserAttributes());

        // A second live start finds the stored text equal to its attributes; the staging
        // attributes differ, so they count as new again.
        assertFalse(start(app, false).hasNewTrackingUserAttributes());
        assertTrue(start(app, true).hasNewTrackingUserAttributes());
    }

    @Test
    public void crashPluginRestoresCachedUserAndRegistersOnResume() throws Exception {
        // The crash plugin installs a default uncaught exception handler, so the old one is saved
        // here and restored in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        FlareSDK first = start(app, false);
        first.setPlatformUser("crash-user");
        // Detaches the first SDK from lifecycle events, so only the second one reacts to the
        // activity below.
        app.unregisterActivityLifecycleCallbacks(first);
        // This start sets no user, so the listener's user can only come from the id cached by the
        // first start.
        start(app, false);
        Robolectric.buildActivity(Activity.class).setup();
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // The listener is read by reflection from the installed handler's private field.
            Field field = handler.getClass().getDeclaredField("mCrashManagerListener");
            field.setAccessible(true);
            CrashManagerListener listener = (CrashManagerListener) field.get(handler);
            assertEquals("crash-user", listener.getUserID());
            // The contact must be a UTC timestamp in the form yyyy-MM-ddTHH:mm:ssZ.
            assertTrue(listener.getContact().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void facebookRejectsPlaceholdersAndSkipsUnknownLoggingBehavior() {
        // An unfilled placeholder app id makes initialize fail.
        assertFalse(new FacebookPlugin(app).initialize(map("facebookAppId", "$facebookAppId", "displayName", "Game")));
        // A numeric id with debugLog true initializes.
        assertTrue(new FacebookPlugin(app).initialize(map("facebookAppId", "1", "displayName", "Game", "debugLog", true)));

        // The staging config names an unknown logging behavior; the plugin logs an error for it
        // but still adds REQUESTS.
        start(app, true);
        assertTrue(log("FacebookPlugin").contains("E The provided config value(NO_SUCH_BEHAVIOR) for Facebook logging behavior could not be parsed."));
        assertTrue(log("FacebookSdkStandIn").contains("addLoggingBehavior REQUESTS"));
    }
}
