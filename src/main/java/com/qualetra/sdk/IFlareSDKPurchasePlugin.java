/*
 * A plugin that accepts purchases with price, currency code, product and transaction id.
 */
package com.qualetra.sdk;

public interface IFlareSDKPurchasePlugin {
    void trackPurchase(double price, String currency, String productId, int transactionId);
}
