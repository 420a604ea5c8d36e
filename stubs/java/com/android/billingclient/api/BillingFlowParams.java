/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, version-3 API), a store service
 * that is not rebuilt; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /** The stand-in answers every flow alike, so the SKU is not kept. */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
