/*
 * Registers the app's two notification channels: default for messages and a low-importance one for
 * downloads. This lets notifications posted to these ids show on Android 8.0 and later.
 */
package com.veldarel.qnex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知渠道 (Android 8.0+).
 */
public class CustomNotificationChannel {

    public static final String CHANNEL_DEFAULT = "default";
    public static final String CHANNEL_DOWNLOAD = "download";

    public static void createAllNotificationChannels(Context context) {
        // Channels exist only from Android 8.0; earlier versions post notifications without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not reset the importance the user chose, so
        // this can run at every start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_DEFAULT, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_DOWNLOAD, "Downloads", NotificationManager.IMPORTANCE_LOW));
    }
}
