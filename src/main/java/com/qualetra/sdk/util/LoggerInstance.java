/*
 * Binds one tag at construction and forwards each call to the matching static Logger method, so
 * level filtering and printers are the same as for direct Logger calls.
 */
package com.qualetra.sdk.util;

/**
 * Logs through Logger under one tag.
 */
public class LoggerInstance {
    private final String tag;

    public LoggerInstance(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Logger.debug(tag, message);
    }

    public void info(String message) {
        Logger.info(tag, message);
    }

    public void warn(String message) {
        Logger.warn(tag, message);
    }

    public void error(String message) {
        Logger.error(tag, message);
    }

    public void error(String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
