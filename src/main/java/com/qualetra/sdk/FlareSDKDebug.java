package com.qualetra.sdk;

/**
 * What the SDK knows of the current session, for debugging.
 */
public class FlareSDKDebug {
    public String platformUserId;
}
