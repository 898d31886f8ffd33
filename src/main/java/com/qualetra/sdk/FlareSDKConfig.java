/*
 * Reads the JSON asset once at construction, picks the staging or live object and turns it into
 * plain HashMaps, ArrayLists and JSON leaf values, which every getter then reads. Plugin lookups
 * go through a "plugins" object whose entries are per-plugin maps. A plugin counts as enabled only
 * when its map holds Boolean true under "enabled". A read or parse failure, or a missing section,
 * leaves an empty map, so lookups then return null or false instead of throwing.
 */
package com.qualetra.sdk;

import android.app.Application;

import com.qualetra.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The section (live or staging) of the asset flaresdk.json that the SDK runs with.
 */
public class FlareSDKConfig {
    private static final String LOG_TAG = "FlareSDKConfig";
    private static final String CONFIG_FILE = "flaresdk.json";

    /**
     * Kept from the constructor; FlareSDKConfigReader passes null here.
     */
    private final String key;
    /**
     * Never null, because readSection falls back to an empty map.
     */
    private final Map<String, Object> settings;

    public FlareSDKConfig(Application application, String key, boolean isStaging) {
        this.key = key;
        this.settings = readSection(application, isStaging ? "staging" : "live");
    }

    public String getStringSetting(String name) {
        Object value = settings.get(name);
        // A non-string value, such as the number 3, gives null rather than its text.
        return value instanceof String ? (String) value : null;
    }

    public boolean isPluginEnabled(String pluginName) {
        Map<String, Object> pluginConfig = configForPlugin(pluginName);
        // A plugin with no config entry, or whose "enabled" is the string "true", counts as
        // disabled.
        return pluginConfig != null && FlareSDKUtil.isOptionalConfigFlagSet(pluginConfig, "enabled");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> configForPlugin(String pluginName) {
        Object plugins = settings.get("plugins");
        // Covers "plugins" being missing, or being an array or scalar in the JSON.
        if (!(plugins instanceof Map)) {
            return null;
        }
        Object pluginConfig = ((Map<String, Object>) plugins).get(pluginName);
        return pluginConfig instanceof Map ? (Map<String, Object>) pluginConfig : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readSection(Application application, String section) {
        try (InputStream in = application.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4096-byte chunks until read returns no bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 in one piece, so multibyte characters that straddle
            // two chunks stay intact.
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            JSONObject sectionObject = root.optJSONObject(section);
            if (sectionObject != null) {
                return (Map<String, Object>) toJava(sectionObject);
            }
            // Reached only when the asset parses but lacks the section; execution then falls
            // through to the empty map.
            Logger.warn(LOG_TAG, "No section " + section + " in " + CONFIG_FILE);
        } catch (IOException | JSONException e) {
            Logger.warn(LOG_TAG, "Couldn't read " + CONFIG_FILE, e);
        }
        return new HashMap<>();
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, toJava(object.get(name)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so such a key is present in the map but reads as null.
        return value == JSONObject.NULL ? null : value;
    }
}
