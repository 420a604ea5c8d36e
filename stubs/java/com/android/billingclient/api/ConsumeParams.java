/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, version-3 API), a store service
 * that is not rebuilt; see BillingClient.
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static PurchaseTokenBuilder<ConsumeParams> newBuilder() {
        return new PurchaseTokenBuilder<>(ConsumeParams::new);
    }
}
