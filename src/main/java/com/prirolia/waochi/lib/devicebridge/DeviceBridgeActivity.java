package com.prirolia.waochi.lib.devicebridge;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base activity of the game: keeps the running activity for the static bridges, the purchase
 * manager and the device's model name.
 */
public class DeviceBridgeActivity extends Cocos2dxActivity {

    private static Activity sActivity = null;

    public static boolean DEBUG_LOG = false;

    protected PurchaseManagerAdapter _purchasemanager = null;

    protected String _model = Build.MODEL;

    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appexit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void appexit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (_purchasemanager != null) {
            _purchasemanager.onDestroy();
        }
        super.onDestroy();
    }
}
