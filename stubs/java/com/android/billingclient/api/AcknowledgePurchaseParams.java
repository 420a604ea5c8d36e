/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, version-3 API), a store service
 * that is not rebuilt; see BillingClient.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static PurchaseTokenBuilder<AcknowledgePurchaseParams> newBuilder() {
        return new PurchaseTokenBuilder<>(AcknowledgePurchaseParams::new);
    }
}
