package com.prirolia.kurumagogo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

/**
 * ローカル通知をキャッチする関数
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //ローカル通知のIDとメッセージをセット
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        // 通知選択時の遷移先
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Brings an existing MainActivity to the front instead of stacking another instance on
        // tap.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place on each call.
        PendingIntent contentIntent
                = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //bitmap画像
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.smallicon);

        // 通知を作成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MainActivity.DILIHELP_CHANNEL_ID);
        builder.setContentTitle("はたらくくるまゴーゴー");
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.smallicon);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(message);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification_id gives 0, so all such notifications replace one another.
        notificationManager.notify(notificationId, builder.build());
    }
}
