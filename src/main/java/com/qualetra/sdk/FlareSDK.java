package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.crashplugin.CrashPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.incubationplugin.IncubationPlugin;
import com.qualetra.sdk.userattributesplugin.UserAttributesPlugin;
import com.qualetra.sdk.util.DefaultLogConfig;
import com.qualetra.sdk.util.ILogConfig;
import com.qualetra.sdk.util.LogLevel;
import com.qualetra.sdk.util.LogcatPrinter;
import com.qualetra.sdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlareSDK implements Application.ActivityLifecycleCallbacks, IFlareSDK {
    private static final String LOG_TAG = "FlareSDK";

    // reflection is only used for these optional / part of the package plugins
    private static final Class[] PLUGIN_CLASSES = {
        UserAttributesPlugin.class,
        AppsFlyerPlugin.class,
        CrashPlugin.class,
        FacebookPlugin.class,
        IncubationPlugin.class
    };

    private static final String KEY_CONFIG_LOG_LEVEL = "logLevel";
    private static final String KEY_CONFIG_PURCHASE_TRACKING_ENABLED = "purchaseTrackingEnabled";

    private static final String KEY_EVENT_PLAYER_LEVEL = "PlayerLevel";
    private static final String KEY_EVENT_PLAYER_LEVEL_LEVEL = "level";
    private static final String KEY_EVENT_TUTORIAL_STEP = "TutorialStep";
    private static final String KEY_EVENT_TUTORIAL_STEP_TUTORIAL_ID = "tutorial_id";
    private static final String KEY_EVENT_TUTORIAL_COMPLETED = "TutorialFinished";

    private static final FlareSDKDebug debugInformation = new FlareSDKDebug();

    private final FlareSDKConfig sdkConfig;
    private LogLevel logLevel;
    private DefaultLogConfig logConfig;

    protected final List<FlareSDKPlugin> availablePlugins;

    private UserAttributesPlugin userAttributesPlugin;

    public FlareSDK(Application application, String key) {
        application.registerActivityLifecycleCallbacks(this);
        availablePlugins = new ArrayList<>();

        // determine whether the staging environment is used
        boolean isStagingEnvironment = FlareSDKStagingEnvironmentReader.isStagingEnvironment(application);

        initLogger(isStagingEnvironment);

        sdkConfig = new FlareSDKConfig(application, key, isStagingEnvironment);

        initLogLevelOverride(isStagingEnvironment);

        Logger.info(
            LOG_TAG,
            String.format("FlareSDK %s initializing for environment: %s", getSdkVersion(), isStagingEnvironment ? "staging" : "live")
        );

        logSignatures(application);

        loadPlugins(application);
        if (userAttributesPlugin != null) {
            userAttributesPlugin.postInitialization();
        }
    }

    private void initLogger(boolean isStagingEnvironment) {
        logConfig = new DefaultLogConfig();
        Logger.init(isStagingEnvironment);
        Logger.setLogConfig(logConfig);
        Logger.addPrinter(new LogcatPrinter());
    }

    private void initLogLevelOverride(boolean isStagingEnvironment) {
        try {
            String logLevelFromConfig = sdkConfig.getStringSetting(KEY_CONFIG_LOG_LEVEL);
            logLevel = LogLevel.valueOf(logLevelFromConfig.toUpperCase());
            logConfig.setLogLevel(logLevel);
        } catch (Exception e) {
            ILogConfig.BuildConfigLevel defaultLevel = isStagingEnvironment ? ILogConfig.BuildConfigLevel.DEBUG : ILogConfig.BuildConfigLevel.RELEASE;
            logLevel = logConfig.getLogLevel(defaultLevel, LOG_TAG);
        }
    }

    private void logSignatures(Application application) {
        try {
            if(logLevel != LogLevel.DEBUG) {
                return;
            }

            PackageInfo info = application.getPackageManager().getPackageInfo(
                    application.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if(info == null || info.signatures == null) {
                return;
            }

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.debug(LOG_TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(LOG_TAG, "There seems to be a problem with the runtime MessageDigest setup.", e);
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    private void loadPlugins(Application application) {
        for (Class pluginCandidateClass : PLUGIN_CLASSES) {
            ReflectiveOperationException exception = null;
            FlareSDKPlugin plugin = null;
            String pluginName = pluginCandidateClass.getSimpleName();

            if (FlareSDKPlugin.class.isAssignableFrom(pluginCandidateClass)) {
                if (IFlareSDKOptionalPlugin.class.isAssignableFrom(pluginCandidateClass) && !sdkConfig.isPluginEnabled(pluginName)) {
                    Logger.info(LOG_TAG, String.format("%s is skipped because it is not enabled in config", pluginName));
                    continue;
                }

                try {
                    Constructor<FlareSDKPlugin> constructor = pluginCandidateClass.getDeclaredConstructor(Application.class);
                    plugin = constructor.newInstance(application);
                } catch (NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
                    exception = e;
                }

                if (exception != null) {
                    Logger.warn(LOG_TAG, "Couldn't load plugin: " + pluginName, exception);
                } else {
                    if (plugin.initialize(sdkConfig.configForPlugin(plugin.getPluginName()))) {
                        plugin.setPlatformUserConsumer(this);
                        plugin.setUserAttributesProvider(userAttributesPlugin);
                        Logger.info("FlareSDKInit", "Plugin loaded: " + pluginName);
                        assignPlugin(plugin);
                        availablePlugins.add(plugin);
                    }
                }
            }
        }
    }

    private void assignPlugin(FlareSDKPlugin plugin) {
        if (UserAttributesPlugin.class.equals(plugin.getClass())) {
            userAttributesPlugin = (UserAttributesPlugin) plugin;
        }
    }

    @Override
    public void setLogLevel(@NonNull LogLevel logLevel) {
        this.logLevel = logLevel;
        Logger.getLogConfig().setLogLevel(logLevel);
    }

    @Override
    public void setPlatformUser(String platformUserId) {
        Logger.info(LOG_TAG, "setPlatformUser: " + platformUserId);
        debugInformation.platformUserId = platformUserId;
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.setPlatformUser(platformUserId);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void setGameUserId(@NonNull String gameUserId) {
        handleUnimplementedMethod("setGameUserId");
    }

    @Override
    public void trackEvent(@NonNull String eventName) {
        trackEvent(eventName, null);
    }

    @Override
    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> eventParameters) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            if (plugin instanceof IFlareSDKEventPlugin) {
                ((IFlareSDKEventPlugin) plugin).trackEvent(eventName, eventParameters);
            }
        }
    }

    @Override
    public void trackPlayerLevel(int level) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(KEY_EVENT_PLAYER_LEVEL_LEVEL, level);
        trackEvent(KEY_EVENT_PLAYER_LEVEL, parameters);
    }

    @Override
    public void trackTutorialStep(@NonNull String tutorialId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(KEY_EVENT_TUTORIAL_STEP_TUTORIAL_ID, tutorialId);
        trackEvent(KEY_EVENT_TUTORIAL_STEP, parameters);
    }

    @Override
    public void trackTutorialCompleted() {
        trackEvent(KEY_EVENT_TUTORIAL_COMPLETED);
    }

    @Override
    public void trackPurchase(double price, @NonNull String currency, @NonNull String productId, int transactionId) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            if (plugin instanceof IFlareSDKPurchasePlugin) {
                Map<String, Object> pluginConfig = sdkConfig.configForPlugin(plugin.getPluginName());
                if (pluginConfig == null || !FlareSDKUtil.isOptionalConfigFlagSet(pluginConfig, KEY_CONFIG_PURCHASE_TRACKING_ENABLED)) {
                    continue;
                }
                ((IFlareSDKPurchasePlugin) plugin).trackPurchase(price, currency, productId, transactionId);
            }
        }
    }

    @Override
    public void validateReceipt(@NonNull String receiptData, @NonNull String signature, @NonNull String currency) {
            handleUnimplementedMethod("validateReceipt");
    }

    @Override
    public boolean hasNewTrackingUserAttributes() {
        return userAttributesPlugin.hasNewTrackingUserAttributes();
    }

    @Override
    @NonNull
    public Map<String, Object> getTrackingUserAttributes() {
        return userAttributesPlugin.getTrackingUserAttributes();
    }

    @Override
    @NonNull
    public String getSdkVersion() {
        return "8.1.1";
    }

    @Override
    @NonNull
    public FlareSDKDebug getDebugInformation() {
        return debugInformation;
    }

    // -- LIFECYCLE METHODS --

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityCreated(activity, savedInstanceState);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityStarted(activity);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityResumed(activity);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityPaused(activity);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityStopped(activity);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivitySaveInstanceState(activity, outState);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            try {
                plugin.onActivityDestroyed(activity);
            } catch (Exception e) {
                Logger.warn(LOG_TAG, e.toString());
            }
        }
    }

    private void handleUnimplementedMethod(String methodName) {
        Logger.warn(LOG_TAG, "This method ("+methodName+") has no effect in the current FlareSDK mode");
    }

    private void setLogLevel(String logLevelName) {
        setLogLevel(LogLevel.valueOf(logLevelName.toUpperCase()));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
