package com.qualetra.sdk.eventmapping;

import java.util.Map;

/**
 * An event under the name and parameter names that a plugin sends.
 */
public class FlareSDKMappedEvent {
    private final String name;
    private final Map<String, Object> payload;

    public FlareSDKMappedEvent(String name, Map<String, Object> payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }
}
