/*
 * Starts the SDK under Robolectric, choosing the environment through the debuggable flag. The
 * tests check the loaded plugins, log filtering, platform user handling, mapped events and the
 * no-op methods. They read results from Logcat output that ShadowLog captures. log renders a tag's
 * entries as a level letter plus the message, so whole expected transcripts can be compared.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.qualetra.sdk.util.LogLevel;
import com.qualetra.sdk.util.Logger;
import com.qualetra.sdk.util.LoggerInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlareSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the SDK as the game does; a debuggable app runs on the staging section. */
    static FlareSDK start(Application app, boolean staging) {
        if (staging) {
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            // Clearing the bit makes live explicit instead of relying on the flag's earlier state.
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        return new FlareSDK(app, "test-key");
    }

    /** The messages logged under tag, one a line, each behind its level letter. */
    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Android levels are DEBUG 3, INFO 4, WARN 5 and ERROR 6, so subtracting DEBUG indexes
            // the letters: WARN gives 5 - 3 = 2, which is 'W'.
            text.append("DIWE".charAt(Math.max(0, item.type - Log.DEBUG))).append(' ').append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static List<String> pluginNames(FlareSDK sdk) {
        List<String> names = new ArrayList<>();
        for (FlareSDKPlugin plugin : sdk.availablePlugins) {
            names.add(plugin.getPluginName());
        }
        return names;
    }

    @Test
    public void liveStartLoadsEnabledPluginsAndSkipsDisabledOptionalOne() {
        FlareSDK sdk = start(app, false);

        // Live config leaves IncubationPlugin out because it is optional and not enabled there;
        // the expected list also fixes the load order.
        assertEquals(Arrays.asList("UserAttributesPlugin", "AppsFlyerPlugin", "CrashPlugin", "FacebookPlugin"), pluginNames(sdk));
        assertTrue(log("FlareSDK").contains("I FlareSDK 8.1.1 initializing for environment: live"));
        assertEquals("8.1.1", sdk.getSdkVersion());
    }

    @Test
    public void stagingStartLeavesOutPluginWhoseInitializeFailsAndLogsDebug() {
        FlareSDK sdk = start(app, true);
        Logger.debug("Game", "debug shown");

        // Staging swaps CrashPlugin for IncubationPlugin: CrashPlugin's initialize fails for want
        // of an appId, as its warning shows.
        assertEquals(Arrays.asList("UserAttributesPlugin", "AppsFlyerPlugin", "FacebookPlugin", "IncubationPlugin"), pluginNames(sdk));
        assertEquals("W appId is missing, aborting.\n", log("CrashPlugin"));
        // On staging, DEBUG messages print.
        assertEquals("D debug shown\n", log("Game"));
    }

    @Test
    public void logLevelFromConfigUntilSetLogLevelChangesWhatPrints() {
        FlareSDK sdk = start(app, false);
        // On live, DEBUG is filtered out but INFO prints, so the level in force starts at INFO.
        Logger.debug("Game", "d1");
        Logger.info("Game", "i1");
        // From here on only ERROR prints, whatever the tag, so w1 is dropped.
        sdk.setLogLevel(LogLevel.ERROR);
        Logger.warn("Game", "w1");
        new LoggerInstance("Game").error("e1");
        sdk.setLogLevel(LogLevel.DEBUG);
        // After lowering to DEBUG, d2 gets through, so setLogLevel can widen as well as narrow.
        new LoggerInstance("Game").debug("d2");

        assertEquals("I i1\nE e1\nD d2\n", log("Game"));
    }

    @Test
    public void platformUserReachesDebugInformationAndPlugins() {
        FlareSDK sdk = start(app, false);
        sdk.setPlatformUser("player-1");

        assertEquals("player-1", sdk.getDebugInformation().platformUserId);
        // The AppsFlyer plugin reacts to the platform user by starting tracking.
        assertTrue(log("AppsFlyerPlugin").contains("I Set customer user id and start tracking."));
    }

    @Test
    public void playerLevelAndTutorialEventsGoThroughTheEventMap() {
        FlareSDK sdk = start(app, false);
        Robolectric.buildActivity(Activity.class).setup();
        // Clears the logs from activity start so only the three events stay in the transcript.
        ShadowLog.clear();
        sdk.trackPlayerLevel(5);
        sdk.trackTutorialStep("forge");
        sdk.trackTutorialCompleted();

        // Level 5 goes out as fb_level, the tutorial id as fb_content_id, and the completion with
        // an empty payload.
        assertEquals("I logEvent 1234567890123456 fb_mobile_level_achieved {fb_level=5}\n"
                + "I logEvent 1234567890123456 tutorial_step {fb_content_id=forge}\n"
                + "I logEvent 1234567890123456 fb_mobile_tutorial_completion {}\n", log("AppEventsLoggerStandIn"));
    }

    @Test
    public void setGameUserIdAndValidateReceiptOnlyWarn() {
        FlareSDK sdk = start(app, false);
        ShadowLog.clear();
        sdk.setGameUserId("game-user");
        sdk.validateReceipt("receipt", "signature", "EUR");

        // Both calls only warn, under the FlareSDK tag.
        assertEquals("W This method (setGameUserId) has no effect in the current FlareSDK mode\n"
                + "W This method (validateReceipt) has no effect in the current FlareSDK mode\n", log("FlareSDK"));
    }
}
