/*
 * Drives MainActivity under Robolectric. launch() starts it as the launcher would, and each test
 * then checks views, window flags, preferences, permission requests, cocos2dcpp log lines or
 * private fields read by reflection. Screen size and device model are set before launch, since the
 * bars are checked right after launch. Timed steps are checked at 499 ms and again at 500 ms,
 * which pins a delay of exactly 500 ms.
 */
package com.prirolia.kurumagogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.google.GooglePlayPurchaseManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The exact flag set expected on the decor view; assertEquals fails if any flag is missing or
     * extra.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Launches the manifest's launcher activity as Android does: create, start, resume, window focus. */
    static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the intent through the package manager makes the next assert check that the
        // manifest names MainActivity as the launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup() stops at resume, so focus is given separately; keepsFullscreen shows that
        // gaining focus is when the fullscreen flags are put back.
        controller.windowFocusChanged(true);
        // Runs work queued on the main thread, such as the BillingClient's posted setup answer, so
        // the purchase manager is initialized by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        // getDeclaredField looks only in the given class and not its superclasses, so
        // _purchasemanager must be read with DeviceBridgeActivity.class even on a MainActivity.
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static String lastNativeLog() {
        // Takes the newest line under the cocos2dcpp tag, which the tests read as the trace of a
        // native call; if none has been logged, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cocos2dcpp");
        return logs.get(logs.size() - 1).msg;
    }

    static FrameLayout frame(MainActivity activity) {
        // The first child of the content view holds only the GL surface view normally, plus two
        // bar views when bars are added.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startsTheApp() throws Exception {
        MainActivity activity = launch().get();

        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        FrameLayout frame = frame(activity);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("dilihelp_update"));
        assertFalse(DeviceBridgeActivity.DEBUG_LOG);
        GooglePlayPurchaseManager manager =
                (GooglePlayPurchaseManager) field(activity, DeviceBridgeActivity.class, "_purchasemanager");
        assertTrue(manager.isInitialized());
        assertEquals(5, ((java.util.Set<?>) field(manager, GooglePlayPurchaseManager.class, "_kanriYesSkulist")).size());
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.getSharedPreferences(
                Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE).getString("externalDir", null));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        Object appHelp = MainActivity.appHelp;
        assertNotNull(appHelp);
        // A second launch must leave the static appHelp as it was and not replace it with a new
        // one.
        launch();
        assertSame(appHelp, MainActivity.appHelp);
    }

    /**
     * Checks that each bar's layout size matches its bitmap's size and that the bar is moved into
     * place by translation, with no tolerance.
     */
    private static void assertBar(ImageView bar, int width, int height, float x, float y) {
        assertEquals(width, bar.getLayoutParams().width);
        assertEquals(height, bar.getLayoutParams().height);
        assertEquals(width, ((BitmapDrawable) bar.getDrawable()).getBitmap().getWidth());
        assertEquals(height, ((BitmapDrawable) bar.getDrawable()).getBitmap().getHeight());
        assertEquals(x, bar.getTranslationX(), 0.0f);
        assertEquals(y, bar.getTranslationY(), 0.0f);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void nexusInLandscapeGetsBarsAboveAndBelow() {
        ShadowBuild.setModel("Nexus 10");
        MainActivity activity = launch().get();

        // At mdpi one dp is one pixel, so the screen is 1280 by 800 (16:10). Two 40 px bars leave
        // 1280 by 720, which is 16:9, and the lower bar starts at 800 - 40 = 760.
        assertEquals(3, frame(activity).getChildCount());
        assertBar(activity.mFuchiView1, 1280, 40, 0, 0);
        assertBar(activity.mFuchiView2, 1280, 40, 0, 760);

        // Calling addFuchiView again must not add a second pair of bars.
        activity.addFuchiView();
        assertEquals(3, frame(activity).getChildCount());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void nexusInPortraitGetsBarsLeftAndRight() {
        // A lowercase model name still gets bars, so the model match is expected to ignore case.
        ShadowBuild.setModel("nexus 7");
        MainActivity activity = launch().get();

        assertEquals(3, frame(activity).getChildCount());
        // Portrait mirrors the landscape case: 800 - 2 * 40 = 720 px of width leaves 720 by 1280,
        // which is 9:16, with the right bar at x = 760.
        assertBar(activity.mFuchiView1, 40, 1280, 0, 0);
        assertBar(activity.mFuchiView2, 40, 1280, 760, 0);
    }

    @Test
    public void noBarsAtExactRatioOrOffNexus() {
        // 1280 by 720 is already 16:9, so a Nexus gets no bars; a Pixel 8 at 16:10 gets none
        // because its model is not a Nexus.
        ShadowBuild.setModel("Nexus 5");
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        assertEquals(1, frame(launch().get()).getChildCount());

        ShadowBuild.setModel("Pixel 8");
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        assertEquals(1, frame(launch().get()).getChildCount());
    }

    @Test
    public void keepsFullscreen() {
        ActivityController<MainActivity> controller = launch();
        View decor = controller.get().getWindow().getDecorView();

        // Clearing the flags and then regaining focus must restore all of them.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        // A volume key release restores the flags after a delay: they are still cleared at 499 ms
        // and back at 500 ms.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void asksForStorageUntilGranted() {
        MainActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_PERMISSION, first.requestCode);
        assertEquals(STORAGE[0], first.requestedPermissions[0]);

        // A denial makes the activity ask again 500 ms later: the same request object is still
        // there at 499 ms, and a new one appears at 500 ms.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertSame(first, shadow.getLastRequestedPermission());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        assertNotSame(first, second);

        // Once the permission is granted, the same 500 ms wait must produce no new request.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertSame(second, shadow.getLastRequestedPermission());
    }

    @Test
    public void explainsStorageBeforeAsking() {
        // With a rationale due, launching shows a dialog instead of requesting. The request is
        // made only after the dialog's positive button is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        MainActivity activity = launch().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backKeyExits() {
        MainActivity activity = launch().get();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The back key is expected to log appexit on the native side and kill the process, not
        // only finish the activity.
        assertEquals("appexit", lastNativeLog());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
