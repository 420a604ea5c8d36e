package com.prirolia.waochi.lib.devicebridge;

/**
 * Receives the result code of a purchase.
 */
public interface PurchaseListener {
    void purchaseCallback(int code);
}
