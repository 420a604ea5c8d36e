/*
 * Connects to Google Play Billing and runs in-app purchases one product at a time, reporting each
 * outcome to a PurchaseListener as an integer code. startSetup opens the connection, then queries
 * purchase history and then owned purchases, and purchases are allowed only once the owned query
 * succeeds. Starting a purchase stores the SKU, mode and listener in shared fields, then on the UI
 * thread fetches that SKU's details and launches the billing flow. Google Play answers through
 * onPurchasesUpdated, which consumes or acknowledges new purchases depending on the mode and keeps
 * the owned-SKU set that getRestoreSkuList returns. The current SKU, mode and listener are single
 * fields, so starting a purchase replaces those of any purchase still in flight.
 */
package com.prirolia.waochi.lib.purchase.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GooglePlayPurchaseManager extends PurchaseManagerAdapter implements PurchasesUpdatedListener {

    public final int RC_REQUEST = 10001;

    public final int PURCHASE_MODE_NONE = 0;
    public final int PURCHASE_MODE_KANRI_YES = 1;
    public final int PURCHASE_MODE_KANRI_NO = 2;

    private boolean _consumeFlag;
    /**
     * Chooses how an unacknowledged PURCHASED result is finished: KANRI_NO consumes it, and any
     * other value, NONE included, acknowledges it.
     */
    private int _currentPurchaseMode = PURCHASE_MODE_NONE;
    /**
     * Set to true only by queryOwned after a successful owned-purchases query; until then
     * _startPurchase answers with code 1.
     */
    private boolean _isbillingClientInitOk = false;
    private Activity _mActivity = null;
    private BillingClient _billingClient = null;
    private PurchaseListener _purchaseListener = null;
    private String _currentSku= null;
    /**
     * SKUs treated as owned: filled from queryOwned and from successful, pending or already-owned
     * purchases of the current SKU.
     */
    private HashSet<String> _restoreSkulist = new HashSet<String>();
    private HashSet<String> _kanriYesSkulist = new HashSet<String>();
    private HashSet<String> _kanriNoSkulist = new HashSet<String>();
    /**
     * Text of the last Purchase passed to _purchaseCallback; cleared at each purchase start so a
     * failure with no Purchase reads back as empty.
     */
    private String _purchaseString = "";
    // SKU -> whether its purchase is currently pending
    private HashMap<String,Boolean> _pendingmap = new HashMap<>();

    /**
     * The given SKU sets replace the defaults only when non-null, so a null argument keeps an
     * empty set. Setup is asynchronous: isInitialized stays false until the history and owned
     * queries below have both run.
     */
    @Override
    public void startSetup(Activity activity, String key, HashSet<String> kanri_yes, HashSet<String> kanri_no, boolean consume_flag) {
        LogD("Creating BillingClient.");
        _mActivity = activity;
        _consumeFlag = consume_flag;

        if(kanri_yes!=null){
            _kanriYesSkulist = kanri_yes;
        }
        if(kanri_no!=null){
            _kanriNoSkulist = kanri_no;
        }

        _billingClient = BillingClient.newBuilder(_mActivity).setListener(this).enablePendingPurchases().build();
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                // On a failed setup the code is only logged, leaving the manager uninitialized,
                // and nothing reconnects after a disconnect.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK)  {
                    queryPurchaseHistory();
                } else {
                    showResponseCode(billingResponseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Purchases the product in the mode that acknowledges rather than consumes it, so Play keeps
     * it owned and it is added to the restore set on success.
     */
    @Override
    public void startKakinKanriYes(String product_id, final PurchaseListener listener) {
        _purchaseString = "";
        _currentPurchaseMode = PURCHASE_MODE_KANRI_YES;
        _currentSku =product_id;
        _purchaseListener = listener;
        _mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _startPurchase();
            }
        });
    }

    /**
     * Purchases the product in the consuming mode, so on success it is used up and not added to
     * the restore set.
     */
    @Override
    public void startKakinKanriNo(String product_id, final PurchaseListener listener) {
        _purchaseString = "";
        _currentPurchaseMode = PURCHASE_MODE_KANRI_NO;
        _currentSku =product_id;

        // Clears any pending mark left from an earlier attempt; _startPurchase writes false again
        // before the flow starts.
        _pendingmap.put(product_id,false);

        _purchaseListener = listener;
        _mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _startPurchase();
            }
        });
    }

    @Override
    public HashSet<String> getRestoreSkuList() {
        return _restoreSkulist;
    }

    @Override
    public String getCurrentSku() {
        return _currentSku;
    }

    /**
     * Maps the billing result to listener codes: OK handles each purchase, USER_CANCELED gives 5,
     * ITEM_ALREADY_OWNED records the current SKU as owned and gives 4, and every other code gives
     * 3.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StringBuffer sb = new StringBuffer("");

        int billingResponseCode = billingResult.getResponseCode();
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                _handlePurchase(purchase);
            }
        } else if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            _purchaseCallback(5,null);
        } else if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            _addCurrentSku();
            _purchaseCallback(4,null);
        }else {
            _purchaseCallback(3,null);
        }
    }

    /**
     * Finishes one purchase according to its state and the current mode; the consume and
     * acknowledge calls answer later on their own listeners.
     */
    void _handlePurchase(Purchase purchase) {
        if (purchase == null ) {
            _purchaseCallback(3,purchase);
            return;
        }

        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Already acknowledged purchases skip the network call and report success at once.
            if (!purchase.isAcknowledged()) {
                if (_currentPurchaseMode==PURCHASE_MODE_KANRI_NO) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    _billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        // Holds the purchase and its pending mark as they were when consumeAsync
                        // was called, so later changes to the map don't affect this response.
                        private boolean _pendingFlag;
                        private Purchase _purchase;

                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {

                            // Reports only if the response is for the SKU currently being bought
                            // and it was not pending, because a pending purchase already reported
                            // 0 when it entered PENDING. Example: SKU "a" reported PENDING sets
                            // a=true; when it later arrives PURCHASED, the consume runs silently
                            // unless a new start has reset a to false.
                            if (_purchase.getSku().equals(_currentSku)) {
                                if (_pendingFlag==false) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        _purchaseCallback(0,_purchase);
                                    } else {
                                        _purchaseCallback(3,_purchase);
                                    }
                                }
                            }
                        }
                        public ConsumeResponseListener setParams(Purchase purchase,boolean pending_state)
                        {
                            _pendingFlag = pending_state;
                            _purchase = purchase;
                            return this;
                        }
                    }.setParams(purchase,_pendingmap.get(purchase.getSku())));
                } else {
                    // Acknowledging keeps the item owned on Play, unlike consuming; only a
                    // successful acknowledge adds the current SKU to the restore set.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        private boolean _pendingFlag;
                        private Purchase _purchase;

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            LogD("onAcknowledgePurchaseResponse:OK");
                            // Same filter as the consume listener: wrong SKU or a purchase that
                            // was pending at call time produces no callback.
                            if (_purchase.getSku().equals(_currentSku)) {
                              if (_pendingFlag==false) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        _addCurrentSku();
                                        _purchaseCallback(0,_purchase);
                                    } else {
                                        _purchaseCallback(3,_purchase);
                                    }
                                }
                            }
                        }
                        public AcknowledgePurchaseResponseListener setParams(Purchase purchase,boolean pending_state){
                            _pendingFlag = pending_state;
                            _purchase = purchase;
                            return this;
                        }
                    }.setParams(purchase,_pendingmap.get(purchase.getSku())));
                }
            } else {
                // An acknowledged purchase in consuming mode is reported as success without being
                // marked owned.
                if (_currentPurchaseMode==PURCHASE_MODE_KANRI_YES){
                    _addCurrentSku();
                }

                _purchaseCallback(0,purchase);

            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            // Marking the SKU pending makes its later consume or acknowledge response silent,
            // since success is already reported here with code 0 and the SKU is recorded as owned.
            _pendingmap.put(purchase.getSku(),true);
            _addCurrentSku();
            _purchaseCallback(0,purchase);
        } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            _purchaseCallback(3,purchase);
        } else {
            _purchaseCallback(3,purchase);
        }
    }

    /**
     * Runs on the UI thread. Code 1 means setup has not finished; otherwise it queries details for
     * _currentSku as an in-app product and launches the billing flow for it.
     */
    private void _startPurchase() {
        if (!_isbillingClientInitOk) {
            _purchaseCallback(1,null);
            return;
        }

        // Resets the pending mark so the coming consume or acknowledge response reports to the
        // listener.
        _pendingmap.put(_currentSku,false);
        List<String> skuList = new ArrayList<>();
        skuList.add(_currentSku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        _billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        StringBuffer sb = new StringBuffer("");
                        // An empty or failed details query, or a list with no entry matching the
                        // SKU, ends the attempt with code 3.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                            SkuDetails skuDetail = null;
                            for (SkuDetails item : skuDetailsList) {
                                if (item.getSku().equals(_currentSku)) {
                                    skuDetail=item;
                                }
                            }

                            if (skuDetail==null){
                                _purchaseCallback(3,null);
                                return;
                            }

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();
                            // The launch result is only logged; the purchase outcome arrives later
                            // through onPurchasesUpdated.
                            BillingResult responseCode = _billingClient.launchBillingFlow(_mActivity, flowParams);
                            int code = responseCode.getResponseCode();
                            showResponseCode(code);
                        }else{
                            _purchaseCallback(3,null);
                        }
                    }
                });

    }

    /**
     * Sends the code to the current listener; codes used here are 0 success, 1 not set up, 3
     * failure, 4 already owned and 5 canceled. A null purchase leaves the previous _purchaseString
     * in place.
     */
    private void _purchaseCallback(int code, Purchase purchase){
        if (purchase!=null){
            _purchaseString = purchase.toString();
        }
        if (_purchaseListener!=null) {
            _purchaseListener.purchaseCallback(code);
        }else{
            LogD("_purchaseListener is null");
        }
    }

    @Override
    public String getPurchaseString(){
        return _purchaseString;
    }

    /**
     * Adds _currentSku to the restore set only when no equal entry is already there.
     */
    private void _addCurrentSku(){
        boolean skuFlag = false;
        for (String ownsku:_restoreSkulist){
            if (ownsku.equals(_currentSku)){
                skuFlag=true;
                break;
            }
        }
        if (skuFlag==false){
            _restoreSkulist.add(_currentSku);
        }
    }
    /**
     * Writes debug messages only when DeviceBridgeActivity.DEBUG_LOG is set.
     */
    public void LogD(String msg) {
        if (DeviceBridgeActivity.DEBUG_LOG) {
            Log.d("AndroidJavaLog", msg);
        }
    }
    /**
     * Ends the connection and drops the client; any later purchase start or query would then find
     * a null client.
     */
    @Override
    public void onDestroy() {
        LogD("Destroying billingClient.");
        if (_billingClient != null) {
            _billingClient.endConnection();
        }
        _billingClient = null;
    }
      @Override
    public boolean isInitialized() {
        return _isbillingClientInitOk;
    }
    /**
     * Runs synchronously against the cached owned purchases and is the only place that marks the
     * manager initialized.
     */
    void queryOwned() {
        Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int billingResponseCode = purchasesResult.getResponseCode();
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            // An empty owned list leaves the previous restore set as it was; a non-empty one
            // replaces it entirely.
            if (!purchaseList.isEmpty()) {
                _restoreSkulist.clear();
                for (Purchase purchase : purchaseList) {
                    _restoreSkulist.add(purchase.getSku());
                }
            }
            _isbillingClientInitOk = true;
        } else {
            showResponseCode(billingResponseCode);
        }
    }
    /**
     * Only used as a step before queryOwned during setup.
     */
    void queryPurchaseHistory() {
        _billingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        int billingResponseCode = billingResult.getResponseCode();
                        // Runs whatever the history result, so a failed history query does not
                        // block initialization.
                        queryOwned();
                    }
                });
    }
    /**
     * Logs the name of a known billing response code; codes not listed are ignored.
     */
    void showResponseCode(int responseCode){
        switch (responseCode){
            case BillingClient.BillingResponseCode.OK:
                LogD("OK");break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                LogD("FEATURE_NOT_SUPPORTED");break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LogD("SERVICE_DISCONNECTED");break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                LogD("USER_CANCELED");break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                LogD("SERVICE_UNAVAILABLE");break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                LogD("BILLING_UNAVAILABLE");break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                LogD("ITEM_UNAVAILABLE");break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                LogD("DEVELOPER_ERROR");break;
            case BillingClient.BillingResponseCode.ERROR:
                LogD("ERROR");break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                LogD("ITEM_ALREADY_OWNED");break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                LogD("ITEM_NOT_OWNED");break;
        }
    }
}
