/*
 * Keeps the configured attributes and a flag saying whether they changed since they were last
 * handed out. postInitialization sets the flag by comparing a sorted text form with the stored
 * copy, so it must run after initialize. Fetching the attributes clears the flag.
 */
package com.qualetra.sdk.userattributesplugin;

import android.app.Application;

import com.qualetra.sdk.FlareSDKPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tracking user attributes: the "attributes" map of this plugin's config. They count as new
 * while they differ from the copy stored when they were last handed out.
 */
public class UserAttributesPlugin extends FlareSDKPlugin {
    private static final String KEY_CONFIG_ATTRIBUTES = "attributes";
    private static final String KEY_HANDED_OUT_ATTRIBUTES = "handedOutAttributes";

    /**
     * Stays empty when initialize finds no attributes object.
     */
    private Map<String, Object> attributes = new HashMap<>();
    private boolean newAttributes;

    public UserAttributesPlugin(Application application) {
        super(application);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean initialize(Map<String, Object> pluginConfig) {
        if (pluginConfig != null && pluginConfig.get(KEY_CONFIG_ATTRIBUTES) instanceof Map) {
            attributes = new HashMap<>((Map<String, Object>) pluginConfig.get(KEY_CONFIG_ATTRIBUTES));
        }
        return true;
    }

    public void postInitialization() {
        // Null on first run, which never equals the text, so the attributes start as new.
        Object handedOut = storage.getCacheObjectForKey(KEY_HANDED_OUT_ATTRIBUTES, String.class);
        newAttributes = !asText(attributes).equals(handedOut);
    }

    public boolean hasNewTrackingUserAttributes() {
        return newAttributes;
    }

    public Map<String, Object> getTrackingUserAttributes() {
        // Stored on every fetch, so a later start with the same config finds equal text and
        // reports nothing new.
        storage.setCacheObjectForKey(KEY_HANDED_OUT_ATTRIBUTES, asText(attributes));
        newAttributes = false;
        return attributes;
    }

    private static String asText(Map<String, Object> attributes) {
        // Sorting by key makes the text independent of HashMap order: {b=1, a=2} always becomes
        // {a=2, b=1}.
        return new TreeMap<>(attributes).toString();
    }
}
