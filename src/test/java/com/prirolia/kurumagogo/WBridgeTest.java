/*
 * Launches MainActivity with MainActivityTest.launch, then calls WBridge's static methods. Each
 * test checks their return values, the dialogs they show, or the newest cocos2dcpp log line, which
 * records what reached native code.
 */
package com.prirolia.kurumagogo;

import static com.prirolia.kurumagogo.MainActivityTest.lastNativeLog;
import static com.prirolia.kurumagogo.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.UnityAds;

import jp.renrevex.apphelp.AppHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calls that the game's native side makes into Java. */
@RunWith(RobolectricTestRunner.class)
public class WBridgeTest {

    @Test
    public void initializesAndShowsVideoAds() {
        launch();
        // The same query is expected to answer false first and true next, with no looper idling in
        // between.
        assertFalse(WBridge.unityAdsIsReady("video"));
        assertTrue(WBridge.unityAdsIsReady("video"));

        assertTrue(WBridge.unityAdsShow("video"));
        // The native call carries the placement name, and skipped and error as 0 or 1.
        assertEquals("unityAdsDidFinish video skipped=0 error=0", lastNativeLog());
    }

    @Test
    public void adFinishReachesNativeWithSkippedAndErrorFlags() {
        launch();
        UnityAdsListener listener = MainActivity.getUnityAdsListener();

        // SKIPPED is expected to give skipped=1 and ERROR to give error=1, with the other flag
        // staying 0.
        listener.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        assertEquals("unityAdsDidFinish video skipped=1 error=0", lastNativeLog());
        listener.onUnityAdsFinish("video", UnityAds.FinishState.ERROR);
        assertEquals("unityAdsDidFinish video skipped=0 error=1", lastNativeLog());
    }

    @Test
    public void inquiryShowsHelpOnTheUiThread() throws Exception {
        launch();
        AppHelp appHelp = MainActivity.appHelp;
        // With appHelp null, inquiry must show nothing and must not throw.
        MainActivity.appHelp = null;
        WBridge.inquiry();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity.appHelp = appHelp;
        // When called from another thread, inquiry queues its dialog to the main thread, so the
        // dialog appears only once the main looper is idled.
        Thread game = new Thread(WBridge::inquiry);
        game.start();
        game.join();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tabletFrom600x900dp() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        launch();
        assertFalse(WBridge.isTablet());

        // Changing the qualifiers after launch changes the answer without a relaunch, so isTablet
        // is expected to read the current configuration on each call.
        RuntimeEnvironment.setQualifiers("w600dp-h900dp-xhdpi");
        assertTrue(WBridge.isTablet());
    }
}
