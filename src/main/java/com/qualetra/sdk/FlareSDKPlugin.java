/*
 * Gives each plugin the application and a private preferences store named after its simple class
 * name. It also supplies empty lifecycle and platform-user hooks that subclasses override as
 * needed. The consumer and attributes provider arrive through setters after construction, so both
 * are null in the constructor. Storage returns a stored value only when it matches the requested
 * class, and writes every value as its string form.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.qualetra.sdk.userattributesplugin.UserAttributesPlugin;

import java.util.Map;

/**
 * Base of every plugin. FlareSDK creates a plugin through its (Application) constructor, calls
 * initialize with the plugin's config and hands on the platform user and the activity lifecycle.
 */
public abstract class FlareSDKPlugin {
    protected final Application application;
    protected final Storage storage;
    protected IFlareSDK platformUserConsumer;
    protected UserAttributesPlugin userAttributesProvider;

    public FlareSDKPlugin(Application application) {
        this.application = application;
        // getPluginName runs here during super construction, so an override must not rely on
        // subclass fields; UserAttributesPlugin gets the file FlareSDK.UserAttributesPlugin.
        this.storage = new Storage(application.getSharedPreferences("FlareSDK." + getPluginName(), Context.MODE_PRIVATE));
    }

    public String getPluginName() {
        return getClass().getSimpleName();
    }

    /**
     * UserAttributesPlugin accepts a null config here; a false result reports a plugin that could
     * not start.
     */
    public abstract boolean initialize(Map<String, Object> pluginConfig);

    public void setPlatformUserConsumer(IFlareSDK platformUserConsumer) {
        this.platformUserConsumer = platformUserConsumer;
    }

    public void setUserAttributesProvider(UserAttributesPlugin userAttributesProvider) {
        this.userAttributesProvider = userAttributesProvider;
    }

    public void setPlatformUser(String platformUserId) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The plugin's own SharedPreferences file.
     */
    public static class Storage {
        private final SharedPreferences preferences;

        Storage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public <T> T getCacheObjectForKey(String key, Class<T> type) {
            // Reads the whole stored map and returns null when the key is missing or holds another
            // type; setCacheObjectForKey always stores a String, so asking for Integer.class
            // returns null.
            Object value = preferences.getAll().get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        }

        /**
         * Stores the value as text; a null value removes the key.
         */
        public void setCacheObjectForKey(String key, Object value) {
            preferences.edit().putString(key, value == null ? null : value.toString()).apply();
        }
    }
}
