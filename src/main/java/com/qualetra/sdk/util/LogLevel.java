package com.qualetra.sdk.util;

/**
 * Log levels from the most to the least verbose.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
