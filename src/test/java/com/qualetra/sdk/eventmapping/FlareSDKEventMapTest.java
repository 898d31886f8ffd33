/*
 * Tests that an event map built from nested maps renames a known event and the parameters it
 * lists, and keeps unlisted parameters as they are. It also checks that an unknown event name or a
 * null map throws UnmappedEventException. The map helper builds every nested map from alternating
 * keys and values.
 */
package com.qualetra.sdk.eventmapping;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class FlareSDKEventMapTest {
    /** A map of the given keys and values, in pairs. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs, so an odd count throws at i + 1 and a non-String
        // key fails the cast. A repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void renamesEventAndListedParametersAndKeepsUnlistedOnes() throws Exception {
        FlareSDKEventMap events = new FlareSDKEventMap(map("PlayerLevel", map("name", "level_up", "parameters", map("level", "lvl"))));

        FlareSDKMappedEvent event = events.getMappedEvent("PlayerLevel", map("level", 3, "world", "ice"));

        assertEquals("level_up", event.getName());
        assertEquals(map("lvl", 3, "world", "ice"), event.getPayload());
        // A null payload comes back as null, not as an empty map.
        assertNull(events.getMappedEvent("PlayerLevel", null).getPayload());
    }

    @Test
    public void unmappedEventAndMissingMapThrow() {
        assertThrows(UnmappedEventException.class, () -> new FlareSDKEventMap(map("A", map())).getMappedEvent("B", null));
        assertThrows(UnmappedEventException.class, () -> new FlareSDKEventMap(null).getMappedEvent("A", map()));
    }
}
