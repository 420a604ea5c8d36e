package com.prirolia.kurumagogo;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * The other callbacks only log.
 */
public class UnityAdsListener implements IUnityAdsListener {
    public UnityAdsListener(){

    }
    @Override
    public void onUnityAdsReady(String placementId) {
        MainActivity.LogD("onUnityAdsReady:"+placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        MainActivity.LogD("onUnityAdsStart:"+placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only the finish event reaches native code; skipped and error are both false when the ad
        // completed.
        WBridge.unityAdsDidFinishNative(placementId, finishState == UnityAds.FinishState.SKIPPED, finishState == UnityAds.FinishState.ERROR);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        MainActivity.LogD("onUnityAdsError:"+unityAdsError  + " msg:"+ message);
    }
}
