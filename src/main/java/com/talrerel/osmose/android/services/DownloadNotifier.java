/*
 * Shows download state in a single notification with id 1 that also serves as the downloading
 * Service's foreground notification. showStarted, or the first showProgress, builds the
 * notification and puts the service in the foreground. showProgress updates it, showComplete and
 * showFailed turn it into a dismissible final state, and hideNotification leaves the foreground
 * state and discards the builder. The builder is guarded by synchronizing on this instance, and
 * ongoing records whether the notification still reflects an active download.
 */
package com.talrerel.osmose.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.medley.R;

final class DownloadNotifier
{
    /**
     * null until a foreground notification is started, and again after hideNotification. While it
     * is null, showComplete and showFailed leave the notification untouched.
     */
    private NotificationCompat.Builder builder;
    private boolean ongoing;

    DownloadNotifier(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel
            final String name = context.getString(R.string.download_status);
            // Low importance shows the notification without sound. The channel id must match the
            // one used in startForegroundNotification.
            final NotificationChannel channel = new NotificationChannel("talrerel_download_channel", name, NotificationManager.IMPORTANCE_LOW);

            getNotificationManager(context).createNotificationChannel(channel);
        }
        // Removes any notifications left over from earlier runs of this app.
        getNotificationManager(context).cancelAll();
    }

    public final void showStarted(Service service, String title)
    {
        startForegroundNotification(service, title);
        ongoing = true;
    }

    public final void showProgress(Service service, final String title, String message, final int pc)
    {
        ongoing = true;
        synchronized (this)
        {
            if (builder == null)
            {
                startForegroundNotification(service, title);
            }

            builder.setContentTitle(title)
                    .setProgress(1000, pc, false)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setOngoing(true);
            // Reusing id 1 replaces the foreground notification in place instead of posting a
            // second one.
            getNotificationManager(service).notify(1, builder.build());
        }
    }

    public final void showComplete(Service service)
    {
        ongoing = false;
        synchronized (this)
        {
            if (builder != null)
            {
                builder.setContentTitle(service.getString(R.string.download_complete))
                        .setContentText("")
                        .setProgress(1000, 1000, false)
                        .setAutoCancel(true)
                        .setOngoing(false);
                getNotificationManager(service).notify(1, builder.build());
            }
        }
        // Detaches rather than removes, so the completed notification stays visible and can be
        // swiped away after the service stops itself.
        stopForegroundCompat(service, false);
        service.stopSelf();
    }

    public final void showFailed(Context context)
    {
        // ongoing stays true, so a later hideNotification leaves the foreground state and removes
        // this failure notification.
        ongoing = true;
        synchronized (this)
        {
            if (builder != null)
            {
                // A max and progress of 0 hide the progress bar.
                builder.setContentTitle(context.getString(R.string.download_failed))
                        .setContentText("")
                        .setProgress(0, 0, false)
                        .setAutoCancel(true)
                        .setOngoing(false);
                getNotificationManager(context).notify(1, builder.build());
            }
        }
    }

    public final void hideNotification(Service service, boolean force)
    {
        if (ongoing || force)
        {
            // The notification is removed only when it was ongoing; with force alone it is
            // detached and stays visible.
            stopForegroundCompat(service, ongoing);
        }
        ongoing = false;
        synchronized (this)
        {
            // Dropping the builder makes the next showProgress start a fresh foreground
            // notification.
            builder = null;
        }
    }

    private static NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void startForegroundNotification(Service service, String title)
    {
        final Intent showTaskIntent = new Intent(service, SplashScreenActivity.class);
        // Tapping the notification opens SplashScreenActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(service,
                0,
                showTaskIntent,
                0);

        synchronized (this)
        {
            NotificationCompat.Builder newBuilder = new NotificationCompat.Builder(service, "talrerel_download_channel")
                    .setSmallIcon(R.mipmap.ic_stat_launcher)
                    .setAutoCancel(false);
            newBuilder.setOngoing(true);
            newBuilder = newBuilder
                    .setProgress(1000, 0, false)
                    .setContentTitle(title);
            newBuilder.setContentIntent(contentIntent);
            builder = newBuilder;
            service.startForeground(1, builder.build());
        }
    }

    void stopForegroundCompat(Service service, boolean removeNotification)
    {
        // From API 24 the flag form is used, where STOP_FOREGROUND_DETACH keeps the notification
        // after the service leaves the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            service.stopForeground(removeNotification ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
        else
            service.stopForeground(removeNotification);
    }
}
