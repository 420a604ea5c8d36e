/*
 * Each test launches MainActivity, takes the GooglePlayPurchaseManager held in
 * DeviceBridgeActivity's _purchasemanager, and plays the store's side by calling
 * onPurchasesUpdated directly. The PurchaseListener appends every result code to codes, so tests
 * assert the whole sequence in order. The BillingClient posts its answers to the main looper, so
 * idle() has to follow each step before results are read.
 */
package com.prirolia.waochi.lib.purchase.google;

import static com.prirolia.kurumagogo.MainActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prirolia.kurumagogo.MainActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The purchase jobs, through the manager that MainActivity sets up with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseManagerTest {

    private static final String CAR = "com.prirolia.kurumagogo.car2";

    private final List<Integer> codes = new ArrayList<>();
    private final PurchaseListener listener = codes::add;
    private ActivityController<MainActivity> controller;
    private GooglePlayPurchaseManager manager;

    @Before
    public void launch() throws Exception {
        // Built without MainActivityTest.launch, so there is no window focus or launcher lookup,
        // only the lifecycle up to resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        manager = (GooglePlayPurchaseManager) field(controller.get(), DeviceBridgeActivity.class, "_purchasemanager");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase as the store would hand it over after the user paid (or is paying). */
    private static Purchase purchase(String sku, String token, int state) throws Exception {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", state).put("acknowledged", false).toString());
    }

    private void storeAnswers(int code, Purchase... purchases) {
        manager.onPurchasesUpdated(new BillingResult(code), Arrays.asList(purchases));
        // Idling delivers the BillingClient's posted consume or acknowledge answers, which can add
        // a further code.
        idle();
    }

    @Test
    public void setupConnectsAndRestoresOwnedItems() throws Exception {
        GooglePlayPurchaseManager fresh = new GooglePlayPurchaseManager();
        fresh.startSetup(controller.get(), MainActivity.PUBLIC_KEY, new HashSet<>(), null, false);
        // startSetup returns before the BillingClient's posted setup answer runs, so the manager
        // is not initialized until idle().
        assertFalse(fresh.isInitialized());
        idle();
        assertTrue(fresh.isInitialized());
        // The BillingClient returns empty history and empty owned purchases, so nothing is
        // restored.
        assertTrue(fresh.getRestoreSkuList().isEmpty());
        assertTrue(((BillingClient) field(fresh, GooglePlayPurchaseManager.class, "_billingClient")).isReady());
    }

    @Test
    public void buysManagedItem() throws Exception {
        manager.startKakinKanriYes(CAR, listener);
        idle();
        // Code 5 arrives only after idle(), once the BillingClient's queued answers have run.
        assertEquals(Collections.singletonList(5), codes);

        Purchase paid = purchase(CAR, "token-1", Purchase.PurchaseState.PURCHASED);
        storeAnswers(BillingResponseCode.OK, paid);
        assertEquals(Arrays.asList(5, 0), codes);
        assertTrue(manager.getRestoreSkuList().contains(CAR));
        assertEquals(paid.toString(), manager.getPurchaseString());
    }

    @Test
    public void buysConsumable() throws Exception {
        manager.startKakinKanriNo("coins", listener);
        idle();
        storeAnswers(BillingResponseCode.OK, purchase("coins", "token-2", Purchase.PurchaseState.PURCHASED));
        // An empty token makes the BillingClient answer consume and acknowledge with
        // DEVELOPER_ERROR, and the listener is expected to get 3.
        storeAnswers(BillingResponseCode.OK, purchase("coins", "", Purchase.PurchaseState.PURCHASED));

        assertEquals(Arrays.asList(5, 0, 3), codes);
        assertFalse(manager.getRestoreSkuList().contains("coins"));
    }

    @Test
    public void reportsEachOutcomeCode() throws Exception {
        GooglePlayPurchaseManager fresh = new GooglePlayPurchaseManager();
        fresh.startSetup(controller.get(), MainActivity.PUBLIC_KEY, new HashSet<>(), null, false);
        // The BillingClient connects at once, but its setup answer is still queued, so the
        // purchase is expected to be refused synchronously with 1, with no idle() needed.
        fresh.startKakinKanriYes(CAR, listener);
        assertEquals(Collections.singletonList(1), codes);

        codes.clear();
        manager.startKakinKanriYes(CAR, listener);
        idle();
        // Both answers come with null purchases. ERROR is expected to give 3, and
        // ITEM_ALREADY_OWNED to give 4 and add the SKU to the restore list as owned.
        manager.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
        manager.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(Arrays.asList(5, 3, 4), codes);
        assertTrue(manager.getRestoreSkuList().contains(CAR));

        codes.clear();
        String car3 = "com.prirolia.kurumagogo.car3";
        manager.startKakinKanriYes(car3, listener);
        idle();
        Purchase pending = purchase(car3, "token-3", Purchase.PurchaseState.PENDING);
        // A pending purchase already counts as a success, with code 0, and is kept for restore.
        storeAnswers(BillingResponseCode.OK, pending);
        assertEquals(Arrays.asList(5, 0), codes);
        assertTrue(manager.getRestoreSkuList().contains(car3));
        assertEquals(pending.toString(), manager.getPurchaseString());
        // Once marked pending, the later completion is acknowledged without a second callback.
        storeAnswers(BillingResponseCode.OK, purchase(car3, "token-3", Purchase.PurchaseState.PURCHASED));
        assertEquals(Arrays.asList(5, 0), codes);
    }

    @Test
    public void destroyingTheActivityEndsBilling() throws Exception {
        BillingClient client = (BillingClient) field(manager, GooglePlayPurchaseManager.class, "_billingClient");
        assertTrue(client.isReady());

        // Destroying the activity runs DeviceBridgeActivity.onDestroy, which calls the manager's
        // onDestroy; the BillingClient then reporting not ready means the connection was ended.
        controller.pause().stop().destroy();
        assertFalse(client.isReady());
    }
}
