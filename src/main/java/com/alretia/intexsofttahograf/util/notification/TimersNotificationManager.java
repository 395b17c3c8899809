/*
 * Builds and refreshes an ongoing custom notification made of timer rows, a calendar section and
 * several status rows. updateNotification is the entry point: it inflates collapsed and expanded
 * RemoteViews and lets every helper bind to them. It then refreshes their content, hiding
 * lower-priority timers whenever more than two are active, and builds the Notification that
 * getNotification returns. The drive mode, set in the constructor or by setDriveMode, picks which
 * timer and calendar helpers run, and timersTable keeps each timer's active flag in priority order
 * between calls. On Android O and later, a stored channel that makes sound or vibrates is swapped
 * for a new silent one before building.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.MainActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class TimersNotificationManager {
    /**
     * Last notification built by updateNotification; null until that method has run once.
     */
    private Notification notification;
    /**
     * 0 selects the first set of timer and calendar helpers; any other value selects the
     * second-mode variants.
     */
    private int driveMode = 0;
    private TimerWTNotificationUtils timerWTUtils;
    private TimerWTSecondModeNotificationUtils timerWtSecondModeUtils;
    private TimerSBNotificationUtils timerSBUtils;
    private TimerDBNotificationUtils timerDBUtils;
    private TimerDBSecondModeNotificationUtils timerDBSecondModeUtils;
    private TimerWBNotificationUtils timerWBUtils;
    private TimerIWBNotificationUtils timerIWBUtils;

    private CalendarNotificationUtils calendarUtils;
    private CalendarSecondModeNotificationUtils calendarSecondModeUtils;

    private DriveTimerNotificationUtils driveTimerNotificationUtils;
    private WeekTimersNotificationUtils weekTimersNotificationUtils;
    private DriverCardNotificationUtils driverCardNotificationUtils;
    private TachoshimNotificationUtils tachoshimNotificationUtils;
    /**
     * Maps a timer id to whether its row is currently active; insertion order is the priority
     * order used when trimming, with earlier entries winning. It is built lazily and rebuilt on
     * every mode change.
     */
    private LinkedHashMap<String, Boolean> timersTable;

    /**
     * Timer helpers receive this manager and the context, the calendar helpers receive neither,
     * and the remaining helpers get only the context.
     */
    public TimersNotificationManager(int mode, Context context) {
        driveMode = mode;

        timerWTUtils = new TimerWTNotificationUtils(this, context);
        timerWtSecondModeUtils = new TimerWTSecondModeNotificationUtils(this, context);
        timerSBUtils = new TimerSBNotificationUtils(this, context);
        timerDBUtils = new TimerDBNotificationUtils(this, context);
        timerDBSecondModeUtils = new TimerDBSecondModeNotificationUtils(this, context);
        timerWBUtils = new TimerWBNotificationUtils(this, context);
        timerIWBUtils = new TimerIWBNotificationUtils(this, context);

        calendarUtils = new CalendarNotificationUtils();
        calendarSecondModeUtils = new CalendarSecondModeNotificationUtils();

        driveTimerNotificationUtils = new DriveTimerNotificationUtils(context);
        weekTimersNotificationUtils = new WeekTimersNotificationUtils(context);
        driverCardNotificationUtils = new DriverCardNotificationUtils(context);
        tachoshimNotificationUtils = new TachoshimNotificationUtils(context);
    }

    public Notification getNotification() {
        return notification;
    }

    public void setDriveMode(int mode) {
        driveMode = mode;
        // Clears all flags so active states recorded under the previous mode don't count toward
        // the two-timer limit.
        initTimersTable();
    }

    public boolean isDriveTimeEnabled() {
        String prefValue = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        // A missing preference means disabled; otherwise only a case-insensitive "true" enables
        // it.
        return prefValue != null && Boolean.parseBoolean(prefValue);
    }

    /**
     * Maps a table key back to its helper so removeTimerWithLowerPriority can hide it; "IWT" and
     * any unrecognised id both return the IWB helper.
     */
    private TimerNotificationUtils getById(String timerId) {
        switch (timerId) {
            case "WT":
                return timerWTUtils;
            case "WT21":
                return timerWtSecondModeUtils;
            case "SB":
                return timerSBUtils;
            case "DB":
                return timerDBUtils;
            case "DB9":
                return timerDBSecondModeUtils;
            case "WB":
                return timerWBUtils;
            case "IWT":
                return timerIWBUtils;
            default:
                return timerIWBUtils;
        }
    }

    public void updateNotification(Context context) {

        // Both views are rebuilt from their layouts on every call. initTimersView hands them to
        // every helper before updateUI refreshes content through helpers that take no view
        // argument, so these two calls must stay in this order.
        RemoteViews remoteViewsExpanded = new RemoteViews(context.getPackageName(), R.layout.layout_notification_expanded);
        RemoteViews remoteViewsCollapsed = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        initTimersView(remoteViewsCollapsed, remoteViewsExpanded);
        updateUI(remoteViewsExpanded);

        NotificationManagerCompat notifManager = NotificationManagerCompat.from(context.getApplicationContext());
        // While notifications are blocked, every refresh opens the system settings screen; the
        // notification is still built afterwards.
        if (!notifManager.areNotificationsEnabled()) {
            goToNotificationSettings(context);
        }

        // Runs before building so that the id of a newly created silent channel, saved in
        // PersistantStorage, is the one the builder reads.
        editNotificationChannelIfNeed(context);
        try {
            // If building with the custom views throws, a plain notification without them is built
            // instead, so getNotification still has something to return.
            notification = buildNotification(context, remoteViewsCollapsed, remoteViewsExpanded);
        } catch (Exception e) {
            notification = buildDefaultNotification(context);
            e.printStackTrace();
        }
    }

    private void initTimersView(RemoteViews remoteViewsCollapsed, RemoteViews remoteViewsExpanded) {
        timerWTUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerWtSecondModeUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerSBUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerDBUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerDBSecondModeUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerWBUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        timerIWBUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        driveTimerNotificationUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        weekTimersNotificationUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        driverCardNotificationUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
        tachoshimNotificationUtils.initViews(remoteViewsCollapsed, remoteViewsExpanded);
    }

    /**
     * Each timer helper reports whether it is active, and that flag goes into timersTable. As soon
     * as more than two flags are set, the lowest-priority active timer is hidden. Helpers not used
     * in the current mode are hidden explicitly.
     */
    private void updateUI(RemoteViews expandedView) {

        // Covers the first refresh when setDriveMode has never been called.
        if (timersTable == null) {
            initTimersTable();
        }

        boolean isActive;

        if (driveMode == 0) {
            isActive = timerWTUtils.updateUI();
            timersTable.put(timerWTUtils.getTimerId(), isActive);
            if (getActiveCount() > 2) removeTimerWithLowerPriority();
            timerWtSecondModeUtils.hide();
        } else {
            isActive = timerWtSecondModeUtils.updateUI();
            timersTable.put(timerWtSecondModeUtils.getTimerId(), isActive);
            if (getActiveCount() > 2) removeTimerWithLowerPriority();
            timerWTUtils.hide();
        }

        // The SB helper runs only in mode 0 and is hidden in the other mode.
        if (driveMode == 0) {
            isActive = timerSBUtils.updateUI();
            timersTable.put(timerSBUtils.getTimerId(), isActive);
            if (getActiveCount() > 2) removeTimerWithLowerPriority();
        } else {
            timerSBUtils.hide();
        }

        if (driveMode == 0) {
            isActive = timerDBUtils.updateUI();
            timersTable.put(timerDBUtils.getTimerId(), isActive);
            if (getActiveCount() > 2) removeTimerWithLowerPriority();
            timerDBSecondModeUtils.hide();
        } else {
            isActive = timerDBSecondModeUtils.updateUI();
            timersTable.put(timerDBSecondModeUtils.getTimerId(), isActive);
            if (getActiveCount() > 2) removeTimerWithLowerPriority();
            timerDBUtils.hide();
        }

        isActive = timerWBUtils.updateUI();
        timersTable.put(timerWBUtils.getTimerId(), isActive);
        if (getActiveCount() > 2) removeTimerWithLowerPriority();

        isActive = timerIWBUtils.updateUI();
        timersTable.put(timerIWBUtils.getTimerId(), isActive);
        if (getActiveCount() > 2) removeTimerWithLowerPriority();

        // The calendar section writes straight into the expanded view, using the helper that
        // matches the mode.
        if (driveMode == 0) {
            calendarUtils.updateUI(expandedView);
        } else {
            calendarSecondModeUtils.updateUI(expandedView);
        }

        // When the preference is off, the whole layout_new_timers block in the expanded view is
        // hidden and its two helpers are not refreshed.
        if (isDriveTimeEnabled()) {
            expandedView.setViewVisibility(R.id.layout_new_timers, View.VISIBLE);
            driveTimerNotificationUtils.updateUI();
            weekTimersNotificationUtils.updateUI();
        } else {
            expandedView.setViewVisibility(R.id.layout_new_timers, View.GONE);
        }

        // These two rows refresh regardless of mode or preference.
        driverCardNotificationUtils.updateUI();
        tachoshimNotificationUtils.updateUI();
    }

    private void initTimersTable() {
        timersTable = new LinkedHashMap<>();
        if (driveMode == 0) {
            timersTable.put(timerWTUtils.getTimerId(), false);
            timersTable.put(timerSBUtils.getTimerId(), false);
            timersTable.put(timerDBUtils.getTimerId(), false);
            timersTable.put(timerWBUtils.getTimerId(), false);
            timersTable.put(timerIWBUtils.getTimerId(), false);
        } else {
            timersTable.put(timerWTUtils.getTimerId(), false);
            timersTable.put(timerDBUtils.getTimerId(), false);
            timersTable.put(timerWBUtils.getTimerId(), false);
            timersTable.put(timerIWBUtils.getTimerId(), false);
        }
    }

    /**
     * Counts the true flags; for example, the flags true, false, true, false, false give 2.
     */
    private int getActiveCount() {
        int res = 0;
        for (Boolean active : timersTable.values()) {
            if (active) res++;
        }
        return res;
    }

    // Walks back from the IWT entry in table order and hides the first active timer found.
    private void removeTimerWithLowerPriority() {
        // Keys are copied to a list so they can be read by position. Example in mode 0, with order
        // WT, SB, DB, WB, IWB helpers: the first two are active and DB has just turned active. The
        // walk starts at the IWB key, skips the inactive IWB and WB, then clears and hides DB, so
        // the two earlier timers keep their rows.
        List<String> ids = new ArrayList<>(timersTable.keySet());

        // indexOf returns -1 when the IWB key is absent, and then the loop hides nothing.
        for (int i = ids.indexOf(timerIWBUtils.getTimerId()); i >= 0; i--) {
            String key = ids.get(i);
            boolean value = timersTable.get(key);
            if (value) {
                timersTable.put(key, false);
                getById(key).hide();
                return;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotification(Context context, RemoteViews remoteViewsCollapsed, RemoteViews remoteViewsExpanded) {
        // Channel id saved by createNewChannel, falling back to a fixed default when nothing has
        // been saved yet.
        String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");
        if(channelId == null) channelId = "com.alretia.tahograf";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The notification is ongoing and silent, with no sound and an empty vibration pattern. It
        // is public on the lock screen and uses the same resource for its small and large icon.
        builder.setSmallIcon(getNotificationIcon())
                .setContentIntent(getPendingIntent(context))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setLights(Color.RED, 0, 0)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setShowWhen(false)
                .setOngoing(true)
                .setSound(null)
                .setVibrate(new long[]{})
                .setStyle(new NotificationCompat.BigTextStyle())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getNotificationIcon()))
                .setColor(ContextCompat.getColor(context, R.color.black));

        builder.setContent(remoteViewsCollapsed);
        // When the manufacturer string is xiaomi, the expanded layout is not attached as the big
        // content view; heads-up display still receives it.
        if (!Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
            builder.setCustomBigContentView(remoteViewsExpanded);
        }
        builder.setCustomHeadsUpContentView(remoteViewsExpanded);
        return builder.build();
    }

    /**
     * Minimal fallback with no custom views, style, lights or silence settings, used only when
     * buildNotification throws.
     */
    private Notification buildDefaultNotification(Context context) {
        String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");
        if(channelId == null) channelId = "com.alretia.tahograf";

        return new NotificationCompat.Builder(context, channelId).setSmallIcon(getNotificationIcon())
                .setContentIntent(getPendingIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .build();
    }

    private int getNotificationIcon() {
        // Lollipop and later use the white notification drawable; older versions fall back to the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_notification_white;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. Above Android 7.1 the
     * package goes in the public extra, API 21 through 7.1 takes the app_package and app_uid
     * extras, and older versions open the app details page instead.
     */
    private void goToNotificationSettings(Context context) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("app_package", context.getPackageName());
            i.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(i);
    }

    private PendingIntent getPendingIntent(Context context) {
        // NEW_TASK combined with CLEAR_TASK starts DriverActivity in a fresh task, and the current
        // drive mode travels as an extra.
        Intent intent = new Intent(context, DriverActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("EXTRA_DRIVE_MODE", driveMode);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes but
        // replaces its extras, so the drive-mode extra matches the latest build.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Replaces the current channel with a new silent one if it has sound or vibration enabled.
    @TargetApi(Build.VERSION_CODES.O)
    private void editNotificationChannelIfNeed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) return;

        // Acts only while the app is in the foreground; otherwise the channel is left alone until
        // a later refresh finds the app in front.
        if (!ProcessUtils.isAppOnForeground(context)) return;

        String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");

        if(channelId == null) channelId = "com.alretia.tahograf";

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) return;

        // Android doesn't let an app change the sound or vibration of an existing channel, so a
        // channel with either is deleted and replaced rather than edited. A null or empty sound
        // URI counts as silent.
        if (notificationChannel.shouldVibrate()
                || notificationChannel.getSound() != null && !Uri.EMPTY.equals(notificationChannel.getSound())
        ) {
            notificationChannel.setName(context.getString(R.string.deleted_notification_channel_name));
            notificationManager.deleteNotificationChannel(notificationChannel.getId());
            createNewChannel(context, notificationManager);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNewChannel(Context context, NotificationManager notificationManager) {
        String name = context.getString(R.string.current_notification_channel_name);
        String description = context.getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // A random non-negative id below Integer.MAX_VALUE names the new silent channel; reusing a
        // deleted id would make Android restore the old channel's settings. Saving it as
        // CHANNEL_ID_VALUE makes buildNotification and later checks use this channel.
        int randomChannelId = new Random().nextInt(Integer.MAX_VALUE);
        NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(randomChannelId), name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);
        PersistantStorage.addProperty("CHANNEL_ID_VALUE", String.valueOf(randomChannelId));
    }
}
