package com.prirolia.kurumagogo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.ads.UnityAds;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

public class WBridge {
    public static void inquiry() {
        // Runs on the UI thread, and does nothing while appHelp has not been created yet.
        MainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.appHelp == null) {
                    return;
                }

                MainActivity.appHelp.showAppHelp(MainActivity.getActivity());
            }
        });
    }

    // タブレットかどうか？
    public static boolean isTablet() {
        Display display = ((WindowManager) DeviceBridgeActivity.getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        boolean is7inchOver;
        float density = metrics.density;

        // 10インチ
        float screenWidth10inch  = 800.0f;
        float screenHeight10inch = 1200.0f;

        // 密度で割ってdp単位の画面サイズを求める
        float widthDp  = display.getWidth()  / density;
        float heightDp = display.getHeight() / density;

        // Both sides are compared in dp: 1600x2560 px at density 2.0 is 800x1280 dp, which passes
        // the 800x1200 check.
        if (widthDp >= screenWidth10inch &&
                heightDp >= screenHeight10inch) {
            is7inchOver = true;
        } else if (widthDp >= 600.0f &&
                heightDp >= 900.0f) {
            is7inchOver = true;
        }  else if (widthDp > 360.0f) {
            is7inchOver = false;
        } else {
            is7inchOver = false;
        }

        return is7inchOver;
    }

    public static void unityAdsInit() {
        final Activity activity = MainActivity.getActivity();
        if(activity.getString(R.string.isDebug).equals("1")) {
            // The last argument turns on test mode, only in debug builds.
            UnityAds.initialize(activity, MainActivity.UnityAdsGameId_android, MainActivity.getUnityAdsListener(), true);
        }else{
            UnityAds.initialize(activity, MainActivity.UnityAdsGameId_android, MainActivity.getUnityAdsListener(), false);
        }
    }

    public static boolean unityAdsIsReady( String placementId ) {
        if( UnityAds.isSupported() && UnityAds.isInitialized() && UnityAds.isReady(placementId) ) {
            return true;
        }
        // When not ready, initialization is started again and false is returned, so the caller has
        // to ask again later.
        unityAdsInit();
        return false;
    }

    public static boolean unityAdsShow( final String placementId ) {
        if (UnityAds.isSupported() && UnityAds.isInitialized() && UnityAds.isReady(placementId)) {
            UnityAds.show(MainActivity.getActivity(), placementId);
            return true;
        }
        // Shows only when ready; otherwise it takes the same re-initialize-and-retry path as
        // unityAdsIsReady.
        unityAdsInit();
        return false;

    }

    public static native void unityAdsDidFinishNative(String placementId,boolean skipped, boolean error);
    public static native void awesomeAdsLoadDidFinishNative(int adcount, int errorcode);
    public static native void awesomeAdsShowDidFinishNative(int adcount, boolean flg, boolean finishFlg);
    public static native void appexit();

}
