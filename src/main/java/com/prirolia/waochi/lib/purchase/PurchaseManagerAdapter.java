/*
 * Abstract store billing that the game talks to. A subclass receives startSetup with a key and two
 * SKU sets, starts purchases that report result codes to a PurchaseListener, and has onDestroy
 * called from DeviceBridgeActivity's onDestroy when a manager is set.
 */
package com.prirolia.waochi.lib.purchase;

import android.app.Activity;

import com.prirolia.waochi.lib.devicebridge.PurchaseListener;

import java.util.HashSet;

/**
 * A store's purchase manager as the game uses it.
 */
public abstract class PurchaseManagerAdapter {

    public abstract void startSetup(Activity activity, String key, HashSet<String> kanri_yes, HashSet<String> kanri_no, boolean consume_flag);

    public abstract void startKakinKanriYes(String product_id, PurchaseListener listener);

    public abstract void startKakinKanriNo(String product_id, PurchaseListener listener);

    public abstract HashSet<String> getRestoreSkuList();

    public abstract String getCurrentSku();

    public abstract String getPurchaseString();

    public abstract void onDestroy();

    public abstract boolean isInitialized();
}
