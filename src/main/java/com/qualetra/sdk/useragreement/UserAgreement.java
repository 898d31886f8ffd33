/*
 * Shows a blocking user agreement over the app's activities until the configured agreement version
 * is accepted. checkUserAgreement reads the SDK config. When the plugin is enabled, it loads the
 * accepted version from default shared preferences and, if that differs from the configured
 * version, registers lifecycle callbacks. Each resumed activity other than the agreement screen
 * then launches UserAgreementActivity, while started activities are collected so quitting can
 * finish them. All state is static and shared with UserAgreementActivity and UserAgreementDialog,
 * which use setActivity, getActivity, isFlipButtons and the accept and quit callbacks.
 */
package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qualetra.sdk.FlareSDKConfig;
import com.qualetra.sdk.FlareSDKConfigReader;
import com.qualetra.sdk.FlareSDKStagingEnvironmentReader;

import java.util.ArrayList;
import java.util.Map;

public class UserAgreement {
    public static final String LOG_TAG = "UserAgreement";

    /**
     * The agreement screen itself, recorded when it resumes. It decides whether the launch intent
     * reorders an existing screen to the front, and it is finished on accept.
     */
    private static Activity agreementActivity;
    /**
     * The last activity that resumed without an accepted agreement, or the agreement screen once
     * it calls setActivity; the dialog is built on it and accept uses it as the preferences
     * context.
     */
    private static Activity activity;
    private static Context context;
    private static Application application;
    private static Application.ActivityLifecycleCallbacks lifeCycleCallbacks;
    /**
     * Created lazily on the first activity start and filled only while the lifecycle callbacks are
     * registered; quitting finishes every activity in it.
     */
    private static ArrayList<Activity> activityList;

    private static final String PLUGIN_NAME = LOG_TAG + "Plugin";

    /**
     * Configured agreement version, 0 when the config gives none or gives a non-number.
     */
    private static int version;
    /**
     * -1 means preferences have not been read yet, and it is also the stored default. A configured
     * version of 0 is therefore still unaccepted on first run: -1 != 0.
     */
    private static int acceptedVersion = -1;
    private static boolean flipButtons;
    public static final String KEY_USER_AGREEMENT_ACCEPTED_VERSION = "AcceptedUserAgreementVersion";

    public static void checkUserAgreement(Application app) {
        if (app == null) {
            return;
        }
        application = app;
        context = application;

        boolean isStaging = FlareSDKStagingEnvironmentReader.isStagingEnvironment(application);
        FlareSDKConfig config = FlareSDKConfigReader.getFlareSDKConfig(application, isStaging);
        // Reset so checkAccepted rereads preferences on every call instead of trusting an earlier
        // in-memory value.
        acceptedVersion = -1;

        if (!isUserAgreementEnabled(config) ) {
            return;
        }

        flipButtons = getFlipButtonsConfig(config);
        version = getUserAgreementVersion(config);
        checkAccepted();
        // When the stored version already matches, no callbacks are registered and the app runs
        // without the agreement screen.
        if (!hasAccepted()) {
            registerLifeCycleEvents(app);
            // activity validation is done when handleActivityResumed is called.
        }
    }

    private static boolean isUserAgreementEnabled(FlareSDKConfig config) {
        return config.isPluginEnabled(PLUGIN_NAME);
    }

    private static int getUserAgreementVersion(FlareSDKConfig config) {
        Map<String, Object> pluginConfigMap = config.configForPlugin(PLUGIN_NAME);
        if( pluginConfigMap == null ) {
            // no version number specified in SDKConfig.
            return 0;
        }

        Object versionObj = pluginConfigMap.get("version");
        // Any Number is accepted and truncated by intValue, so a config value of 2.7 becomes
        // version 2.
        if (versionObj instanceof Number) {
            return ((Number) versionObj).intValue();
        }
        else {
            return 0;
        }
    }

    private static boolean getFlipButtonsConfig(FlareSDKConfig config) {
        Map<String, Object> pluginConfigMap = config.configForPlugin(PLUGIN_NAME);
        if( pluginConfigMap == null ) {
            // no flip buttons config in sdk config.
            return false;
        }

        Object flipButtonsObj = pluginConfigMap.get("flipButtons");
        // Only a real Boolean counts; the string "true" or a number yields false.
        if (flipButtonsObj instanceof Boolean) {
            return ((Boolean) flipButtonsObj).booleanValue();
        }
        else {
            return false;
        }
    }

    public static boolean isFlipButtons() {
        return flipButtons;
    }

    private static boolean hasAccepted() {
        // Equality, not ordering: stored 2 with configured 3 is not accepted, and neither is
        // stored 3 with configured 2, so any version change asks again.
        return acceptedVersion == version;
    }

    private static void checkAccepted() {
        if (acceptedVersion == -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The key is read from default shared preferences of the application context; -1 when
            // nothing was ever accepted.
            acceptedVersion = prefs.getInt(KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1);
        }
    }

    private static void registerLifeCycleEvents(Application app) {
        // The callback object is created once and reused, so removeLifeCycleListener can
        // unregister the same instance that was registered.
        if (lifeCycleCallbacks == null) {
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    handleActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    handleActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    handleActivityDestroyed(activity);
                }
            };
        }

        app.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    private static void handleActivityStarted(Activity activity) {
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }

        // The contains check keeps an activity that is started again from appearing twice in the
        // quit list.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    private static void handleActivityResumed(Activity activity) {
        // Acceptance takes effect at the next resume, when the callbacks unregister themselves
        // instead of launching the screen again.
        if (hasAccepted()) {
            removeLifeCycleListener();
        } else if (!activity.getLocalClassName().equals(UserAgreementActivity.class.getName())) {
            // Any other activity becomes the host and gets the agreement screen started on top of
            // it; the agreement screen resuming is recorded separately below.
            UserAgreement.activity = activity;
            createDialogActivity(activity);
        } else {
            agreementActivity = activity;
        }
    }

    private static void handleActivityDestroyed(Activity activity) {
        activityList.remove(activity);
    }

    private static void removeLifeCycleListener() {
        if (application == null || lifeCycleCallbacks == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    private static void createDialogActivity(Activity activity) {
        Intent intent = new Intent(activity, UserAgreementActivity.class);

        // Once the agreement screen exists, this brings that instance forward rather than stacking
        // another copy.
        if (agreementActivity != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // SINGLE_TOP keeps a second instance from starting when the agreement screen is already on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    // To be used by dialog Activity
    public static void setActivity(Activity activity) {
        UserAgreement.activity = activity;
    }

    // To be used by dialog Activity
    public static Activity getActivity() {
        return UserAgreement.activity;
    }

    public static void triggerAcceptCallback() {
        // The in-memory value is updated first, so hasAccepted is true at the next resume even
        // before the asynchronous apply has written preferences.
        acceptedVersion = version;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_USER_AGREEMENT_ACCEPTED_VERSION, acceptedVersion);

        editor.apply();

        if (application != null) {
            // Finishing the agreement screen lets the host resume, which triggers the callback
            // removal in handleActivityResumed.
            agreementActivity.finish();
        }
    }

    public static void triggerQuitCallback() {
        // Finishes every activity collected since the callbacks were registered, the agreement
        // screen included once it has started.
        for (Activity activity : activityList) {
            activity.finish();
        }

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(homeIntent);
    }
}
