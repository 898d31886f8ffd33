/*
 * Holds one global log config, build level and printer list behind the class lock. Every level
 * method funnels into print, which asks the ILogConfig for the level in force and hands passing
 * messages to each printer. init resets the build level and removes all printers, so printers must
 * be added after init. With no printers, messages are dropped.
 */
package com.qualetra.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log. A message is printed when its level is at or above the level in force for its tag.
 */
public class Logger {
    private static final List<LogcatPrinter> printers = new ArrayList<>();
    private static ILogConfig logConfig = new DefaultLogConfig();
    /**
     * RELEASE until init runs, so DefaultLogConfig lets only WARN and above through.
     */
    private static ILogConfig.BuildConfigLevel buildConfigLevel = ILogConfig.BuildConfigLevel.RELEASE;

    /**
     * Starts the log afresh: DEBUG build level for staging, RELEASE for live, no printers.
     */
    public static synchronized void init(boolean isStaging) {
        buildConfigLevel = isStaging ? ILogConfig.BuildConfigLevel.DEBUG : ILogConfig.BuildConfigLevel.RELEASE;
        printers.clear();
    }

    public static synchronized void setLogConfig(ILogConfig config) {
        logConfig = config;
    }

    public static synchronized ILogConfig getLogConfig() {
        return logConfig;
    }

    public static synchronized void addPrinter(LogcatPrinter printer) {
        printers.add(printer);
    }

    public static void debug(String tag, String message) {
        print(LogLevel.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        print(LogLevel.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        print(LogLevel.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        print(LogLevel.WARN, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        print(LogLevel.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        print(LogLevel.ERROR, tag, message, throwable);
    }

    private static synchronized void print(LogLevel level, String tag, String message, Throwable throwable) {
        // compareTo follows declaration order: with WARN in force, INFO (1) minus WARN (2) is
        // negative and the message is dropped, while ERROR passes.
        if (level.compareTo(logConfig.getLogLevel(buildConfigLevel, tag)) < 0) {
            return;
        }
        // Runs under the class lock, so printers receive one message at a time.
        for (LogcatPrinter printer : printers) {
            printer.print(level, tag, message, throwable);
        }
    }
}
