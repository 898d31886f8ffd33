package com.qualetra.sdk.util;

/**
 * Decides the level in force for a tag.
 */
public interface ILogConfig {
    enum BuildConfigLevel {
        DEBUG,
        RELEASE
    }

    void setLogLevel(LogLevel logLevel);

    LogLevel getLogLevel(BuildConfigLevel buildConfigLevel, String tag);
}
