/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, version-3 API), a store service
 * that is not rebuilt; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
