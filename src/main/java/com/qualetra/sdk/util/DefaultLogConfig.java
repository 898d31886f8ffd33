package com.qualetra.sdk.util;

/**
 * DEBUG for debug builds and WARN for release builds, until setLogLevel sets one level for all.
 */
public class DefaultLogConfig implements ILogConfig {
    private LogLevel logLevel;

    @Override
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public LogLevel getLogLevel(BuildConfigLevel buildConfigLevel, String tag) {
        if (logLevel != null) {
            return logLevel;
        }
        return buildConfigLevel == BuildConfigLevel.DEBUG ? LogLevel.DEBUG : LogLevel.WARN;
    }
}
