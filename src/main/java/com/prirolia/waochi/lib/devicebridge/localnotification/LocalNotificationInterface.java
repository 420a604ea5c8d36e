package com.prirolia.waochi.lib.devicebridge.localnotification;

/**
 * Implemented by the activity that names the receiver of its local notifications.
 */
public interface LocalNotificationInterface {
    Class<?> getLocalNotificationReceiver();
}
