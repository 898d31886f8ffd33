package com.qualetra.sdk;

/**
 * Marks a plugin that FlareSDK loads only when its config entry is enabled.
 */
public interface IFlareSDKOptionalPlugin {
}
