/*
 * Sets up process-wide state when the app starts: it keeps a static reference to itself,
 * initializes PersistantStorage and SoundManager, registers two notification channels on API 26
 * and later, and starts two self-rescheduling timers. The timers send local broadcasts with the
 * actions "com.alretia.TICK" every second and "com.alretia.NOTIFICATION_TICK" every ten seconds.
 * The static getInstance and getLocalBroadcastManager work only after onCreate has set
 * appInstance. PersistantStorage has to be initialized before the channel setup, because that
 * setup reads and writes a stored property.
 */
package com.alretia.intexsofttahograf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.SoundManager;

public class App extends Application {
    public static final String PACKAGE_NAME = "com.alretia.";

    /**
     * Null until onCreate runs, and getLocalBroadcastManager passes it straight to
     * LocalBroadcastManager.getInstance.
     */
    public static App appInstance;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * App, and both ticks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Kept as fields so each tick can repost the same instance and stopTimer can remove it,
     * because removeCallbacks matches by instance.
     */
    private Runnable runnableTick = this::tick;
    private Runnable runnableNotificationTick = this::notificationTick;

    public static int activitiesLaunched = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // Has to come before createNotificationChannel, which reads and writes CHANNEL_ID_VALUE.
        PersistantStorage.init(this);
        createNotificationChannel();
        createFcmNotificationChannel();

        SoundManager.init(this);
        startTimers();
    }

    private void createFcmNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older versions skip this method
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            if (notificationManager == null) {
                return;
            }

            notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            if (notificationManager == null) {
                return;
            }

            // Uses a previously stored channel id if there is one, or else "com.alretia.tahograf".
            // The chosen id is saved back at the end, so later launches register the same channel.
            String notificationChannelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");

            String notificationChannelName = getString(R.string.current_notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId != null ? notificationChannelId : "com.alretia.tahograf", notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            // The channel is silent: it has no sound and vibration is turned off.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);

            PersistantStorage.addProperty("CHANNEL_ID_VALUE", notificationChannelId != null ? notificationChannelId : "com.alretia.tahograf");
        }
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isQA() {
        return false;
    }

    public static boolean isQA_GPS() {
        return false;
    }

    public static boolean isProd() {
        return true;
    }

    public void tick() {
        Intent intent = new Intent();
        intent.setAction("com.alretia.TICK");
        getLocalBroadcastManager().sendBroadcast(intent);
        // Reposting at the end makes this run about once a second until stopTimer removes the
        // pending post.
        handler.postDelayed(runnableTick, 1000);
    }

    public void notificationTick() {
        Intent intent = new Intent();
        intent.setAction("com.alretia.NOTIFICATION_TICK");
        getLocalBroadcastManager().sendBroadcast(intent);
        // isDebug always returns false, so the delay is 10 * 1000 = 10000 ms.
        handler.postDelayed(runnableNotificationTick, isDebug() ? 1 * 1000 : 10 * 1000);
    }

    public void startTimers() {
        // Calling run directly sends the first broadcast at once and queues the next one. Calling
        // startTimers a second time starts a second chain at the same rate, and stopTimer removes
        // the posts of both chains.
        runnableTick.run();
        runnableNotificationTick.run();
    }

    public void stopTimer() {
        handler.removeCallbacks(runnableTick);
        handler.removeCallbacks(runnableNotificationTick);
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(appInstance);
    }

    public static App getInstance() {
        return appInstance;
    }
}
