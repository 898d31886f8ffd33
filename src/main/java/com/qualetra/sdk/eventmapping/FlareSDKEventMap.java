/*
 * Translates an SDK event into a plugin's own names. The entry under the SDK event name supplies
 * the name to send and a table of parameter renames. A missing entry throws, so the caller chooses
 * how to report an unmapped event.
 */
package com.qualetra.sdk.eventmapping;

import java.util.HashMap;
import java.util.Map;

/**
 * A plugin's "events" config: each entry {"name": sent name, "parameters": {from: to}} maps one
 * SDK event. Parameters that are not listed pass unchanged.
 */
public class FlareSDKEventMap {
    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMETERS = "parameters";

    private final Map<String, Object> events;

    public FlareSDKEventMap(Map<String, Object> events) {
        this.events = events;
    }

    @SuppressWarnings("unchecked")
    public FlareSDKMappedEvent getMappedEvent(String eventName, Map<String, Object> parameters) throws UnmappedEventException {
        // A null events map, or an entry that is not an object, both count as unmapped.
        if (events == null || !(events.get(eventName) instanceof Map)) {
            throw new UnmappedEventException(eventName);
        }
        Map<String, Object> entry = (Map<String, Object>) events.get(eventName);
        Object mappedName = entry.get(KEY_NAME);
        // Without a string name, the event keeps its SDK name.
        String name = mappedName instanceof String ? (String) mappedName : eventName;

        // Null parameters stay null instead of becoming an empty payload.
        if (parameters == null) {
            return new FlareSDKMappedEvent(name, null);
        }
        Object renames = entry.get(KEY_PARAMETERS);
        Map<String, Object> payload = new HashMap<>();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object mappedKey = renames instanceof Map ? ((Map<String, Object>) renames).get(parameter.getKey()) : null;
            // Example: renames {boss: fb_content_id} with parameters {boss: 7, hp: 0} give
            // {fb_content_id: 7, hp: 0}; if two keys rename to the same name, the one visited last
            // wins.
            payload.put(mappedKey instanceof String ? (String) mappedKey : parameter.getKey(), parameter.getValue());
        }
        return new FlareSDKMappedEvent(name, payload);
    }
}
