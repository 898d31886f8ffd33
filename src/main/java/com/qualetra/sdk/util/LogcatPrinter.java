/*
 * Maps each SDK level onto the android.util.Log call of the same severity, passing the tag,
 * message and optional throwable through.
 */
package com.qualetra.sdk.util;

import android.util.Log;

/**
 * Prints log messages through android.util.Log.
 */
public class LogcatPrinter {
    public void print(LogLevel level, String tag, String message, Throwable throwable) {
        switch (level) {
            case DEBUG:
                Log.d(tag, message, throwable);
                break;
            case INFO:
                Log.i(tag, message, throwable);
                break;
            case WARN:
                Log.w(tag, message, throwable);
                break;
            // Only ERROR reaches here, since the other three levels have their own cases.
            default:
                Log.e(tag, message, throwable);
                break;
        }
    }
}
