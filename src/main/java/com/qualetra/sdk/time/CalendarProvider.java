/*
 * Returns a fresh Date on each call, so callers read the time through one place.
 */
package com.qualetra.sdk.time;

import java.util.Date;

/**
 * The current time.
 */
public class CalendarProvider {
    public static Date now() {
        return new Date();
    }
}
