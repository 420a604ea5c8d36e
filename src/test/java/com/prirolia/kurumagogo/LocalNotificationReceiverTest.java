/*
 * Sends two broadcasts to LocalNotificationReceiver under Robolectric and reads back what
 * NotificationManager holds. The broadcast carrying notification_id 7 is expected under id 7 with
 * the app title, the message as text, MainActivity's channel, both icons, auto-cancel, and a tap
 * intent that reorders MainActivity to the front. The broadcast with no id is expected under id 0.
 */
package com.prirolia.kurumagogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {

    @Test
    public void postsTheNotificationUnderItsId() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class)
                .putExtra("notification_id", 7).putExtra("message", "Stage 3 is open"));
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class).putExtra("message", "No id"));
        // Broadcasts are delivered on the main looper, so nothing is posted until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("はたらくくるまゴーゴー", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stage 3 is open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.DILIHELP_CHANNEL_ID, notification.getChannelId());
        assertEquals(R.drawable.smallicon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent is a PendingIntent, and its shadow gives back the Intent it wraps so
        // that the target and flags can be read.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        assertEquals("No id", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
