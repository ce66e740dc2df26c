/*
 * Posts a notification for each alarm broadcast it receives, making its channel first and using
 * the intent's "title" and "msg" extras as the text.
 */
package net.lorralia.pixelcolorfil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that "localNotification regist" sets and posts their notification, titled
 * with the extra "title" and reading the extra "msg".
 */
public class LocalPushBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The channel id that onReceive creates and posts each notification on.
     */
    private static final String CHANNEL_ID = "local_push";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel again with an id that already exists does not add a second channel.
        // The app's own label is used as the channel's name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));

        // Auto-cancel removes the notification once the user taps it.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(plugin.library.R.drawable.corona_statusbar_icon_default)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true)
                .build();

        // The id comes from the clock, so alarms that arrive in different milliseconds get their
        // own notifications instead of replacing one another.
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
