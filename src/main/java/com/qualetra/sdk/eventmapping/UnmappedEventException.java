package com.qualetra.sdk.eventmapping;

/**
 * The event has no entry in the events map.
 */
public class UnmappedEventException extends Exception {
    public UnmappedEventException(String eventName) {
        super("Event not mapped: " + eventName);
    }
}
