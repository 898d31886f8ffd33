/*
 * Declares the game-facing API: log level and user identity, event and purchase tracking, receipt
 * validation, and read-outs of tracking attributes, version and debug state.
 */
package com.qualetra.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualetra.sdk.util.LogLevel;

import java.util.Map;

/**
 * The calls a game makes on the SDK.
 */
public interface IFlareSDK {
    void setLogLevel(@NonNull LogLevel logLevel);

    void setPlatformUser(String platformUserId);

    void setGameUserId(@NonNull String gameUserId);

    void trackEvent(@NonNull String eventName);

    void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> eventParameters);

    void trackPlayerLevel(int level);

    void trackTutorialStep(@NonNull String tutorialId);

    void trackTutorialCompleted();

    void trackPurchase(double price, @NonNull String currency, @NonNull String productId, int transactionId);

    void validateReceipt(@NonNull String receiptData, @NonNull String signature, @NonNull String currency);

    /**
     * FlareSDKTest and PluginsTest expect this to stay true until getTrackingUserAttributes has
     * handed the current attributes out.
     */
    boolean hasNewTrackingUserAttributes();

    @NonNull
    Map<String, Object> getTrackingUserAttributes();

    @NonNull
    String getSdkVersion();

    @NonNull
    FlareSDKDebug getDebugInformation();
}
