/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, version-3 API), a store service
 * that is not rebuilt; see BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
