/*
 * Keeps a foreground service whose notification shows the timers. The first start builds a
 * TimersNotificationManager and registers for the local NOTIFICATION_TICK broadcast, and later
 * starts only pass the new drive mode. Each start and each tick rebuilds the notification and
 * posts it again through startForeground. onDestroy unregisters the receiver and removes the
 * notification.
 */
package com.alretia.intexsofttahograf.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.util.notification.TimersNotificationManager;

/**
 * Keeps the ongoing notification of the timers: rebuilt on every NOTIFICATION_TICK and shown as
 * this service's foreground notification.
 */
public class NotificationService extends Service {

    private static final int NOTIFICATION_ID = 1;

    private TimersNotificationManager timersNotificationManager;

    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a START_STICKY restart, falls back to drive mode 0.
        int driveMode = intent != null ? intent.getIntExtra("EXTRA_DRIVE_MODE", 0) : 0;
        // A manager that already exists means the receiver is already registered, so a repeated
        // start never registers it twice.
        if (timersNotificationManager == null) {
            timersNotificationManager = new TimersNotificationManager(driveMode, this);
            App.getLocalBroadcastManager().registerReceiver(tickReceiver, new IntentFilter("com.alretia.NOTIFICATION_TICK"));
        } else {
            timersNotificationManager.setDriveMode(driveMode);
        }
        updateNotification();
        return START_STICKY;
    }

    private void updateNotification() {
        timersNotificationManager.updateNotification(this);
        // Passing the same NOTIFICATION_ID each time replaces the shown notification instead of
        // adding another one.
        startForeground(NOTIFICATION_ID, timersNotificationManager.getNotification());
    }

    @Override
    public void onDestroy() {
        App.getLocalBroadcastManager().unregisterReceiver(tickReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
