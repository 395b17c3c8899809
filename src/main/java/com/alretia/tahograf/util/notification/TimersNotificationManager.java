/*
 * Keeps one ongoing Android notification whose collapsed and expanded layouts are filled by a set
 * of per-timer and per-section helper objects. Each updateNotification call creates fresh
 * RemoteViews, lets every helper bind to them, then updateUI shows or hides timers by driveMode
 * and records which are active in timersTable, turning off lower-priority timers once more than
 * two are active. The result is built on a channel whose id is kept in PersistantStorage under
 * "CHANNEL_ID_VALUE". editNotificationChannelIfNeed may swap that channel for a new silent one,
 * and the build that follows picks up the new id. setDriveMode resets timersTable, and
 * getNotification returns whatever the last update built.
 */
package com.alretia.tahograf.util.notification;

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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.MainActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Random;

public class TimersNotificationManager {

    /**
     * A value of 0 selects the first set of timers and calendar; any other value selects the
     * second-mode helpers in updateUI.
     */
    private int driveMode = 0;
    /**
     * Stays null until updateNotification has run once; after that it holds the most recently
     * built notification.
     */
    private Notification notification;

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
     * Created lazily by updateUI or reset by setDriveMode. Insertion order is the priority order
     * used by removeTimerWithLowerPriority, where earlier keys win.
     */
    private LinkedHashMap<String, Boolean> timersTable;

    /**
     * The timer helpers receive this manager as well as the context; the calendar helpers take no
     * arguments and only get a layout in updateUI.
     */
    public TimersNotificationManager(int driveMode, @NonNull Context context) {
        this.driveMode = driveMode;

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
        // Rebuilds the table so its keys and priority order match the new mode before the next
        // update.
        initTimersTable();
    }

    public boolean isDriveTimeEnabled() {
        // A missing property counts as disabled. Boolean.valueOf is true only for "true" in any
        // letter case, so any other stored text also gives false.
        String value = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        return value != null ? Boolean.valueOf(value) : false;
    }

    private TimerNotificationUtils getById(@NonNull String timerId) {
        // Maps timer ids back to their helpers so removeTimerWithLowerPriority can hide one by
        // key. "IWT" and any unknown id both resolve to the IWB helper.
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

    /**
     * Called for every refresh, because RemoteViews are rebuilt from the two layout resources each
     * time and repopulated from scratch.
     */
    public void updateNotification(Context context)  {
        RemoteViews notificationLayoutForeground
                = new RemoteViews(context.getPackageName(), R.layout.layout_notification_expanded);
        RemoteViews notificationLayoutBackground
                = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        // Helpers must bind to the new layouts before updateUI, since their updateUI and hide
        // calls act on whichever views they were last given.
        initTimersView(notificationLayoutBackground, notificationLayoutForeground);
        updateUI(notificationLayoutForeground);

        boolean notificationsAllowed = NotificationManagerCompat.from(context.getApplicationContext())
                .areNotificationsEnabled();
        // When the user has blocked notifications, every update starts the system settings screen
        // again.
        if (!notificationsAllowed) {
            goToNotificationSettings(context);
        }

        // Runs before the build, so a channel replaced here is already the one read from storage
        // in buildNotification.
        editNotificationChannelIfNeed(context);

        // If the full build throws, a minimal notification on the same channel is kept instead,
        // with only the icon, tap action, visibility and category.
        try {
            notification = buildNotification(context, notificationLayoutBackground, notificationLayoutForeground);
        } catch (Exception e) {
            final String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");
            notification = new NotificationCompat.Builder(context,
                        (channelId == null) ? "com.alretia.tahograf" : channelId)
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(getPendingIntent(context))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .build();
            e.printStackTrace();
        }
    }

    private void initTimersView(RemoteViews notificationLayoutBackground,
                                RemoteViews notificationLayoutForeground) {
        // The expanded layout goes to helpers as the foreground and the collapsed one as the
        // background; each helper decides which views it uses in each.
        timerWTUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerWtSecondModeUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerSBUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerDBUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerDBSecondModeUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerWBUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        timerIWBUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);

        driveTimerNotificationUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        weekTimersNotificationUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        driverCardNotificationUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
        tachoshimNotificationUtils.initViews(notificationLayoutBackground, notificationLayoutForeground);
    }

    private void updateUI(@NonNull RemoteViews notificationLayoutForeground) {
        // Covers the first update after construction, when setDriveMode has not yet been called.
        if (timersTable == null) {
            initTimersTable();
        }

        // Each timer is recorded right after its updateUI reports whether it is active, and the
        // limit is checked at once. Example, mode 0: WT and SB active, DB becomes active, count is
        // 3, the backward scan from IWT finds DB first, so DB is turned off and hidden.
        if (driveMode == 0) {
            boolean isTimerActive = timerWTUtils.updateUI();
            timersTable.put(timerWTUtils.getTimerId(), isTimerActive);
            if (getActiveCount() > 2) {
                removeTimerWithLowerPriority();
            }

            // Only one of the two WT helpers is ever visible; the one for the other mode is hidden
            // on every pass.
            timerWtSecondModeUtils.hide();
        } else {
            boolean isTimerActive = timerWtSecondModeUtils.updateUI();
            timersTable.put(timerWtSecondModeUtils.getTimerId(), isTimerActive);
            if (getActiveCount() > 2) {
                removeTimerWithLowerPriority();
            }

            timerWTUtils.hide();
        }

        if (driveMode == 0) {
            boolean isTimerActive = timerSBUtils.updateUI();
            timersTable.put(timerSBUtils.getTimerId(), isTimerActive);
            if (getActiveCount() > 2) {
                removeTimerWithLowerPriority();
            }

        } else {
            // SB is shown only in mode 0 and has no second-mode counterpart.
            timerSBUtils.hide();
        }

        if (driveMode == 0) {
            boolean isTimerActive = timerDBUtils.updateUI();
            timersTable.put(timerDBUtils.getTimerId(), isTimerActive);
            if (getActiveCount() > 2) {
                removeTimerWithLowerPriority();
            }

            timerDBSecondModeUtils.hide();
        } else {
            boolean isTimerActive = timerDBSecondModeUtils.updateUI();
            timersTable.put(timerDBSecondModeUtils.getTimerId(), isTimerActive);
            if (getActiveCount() > 2) {
                removeTimerWithLowerPriority();
            }

            timerDBUtils.hide();
        }

        // WB and IWB run in both modes and go through the same active-count check.
        boolean isTimerActive = timerWBUtils.updateUI();
        timersTable.put(timerWBUtils.getTimerId(), isTimerActive);
        if (getActiveCount() > 2) {
            removeTimerWithLowerPriority();
        }

        isTimerActive = timerIWBUtils.updateUI();
        timersTable.put(timerIWBUtils.getTimerId(), isTimerActive);
        if (getActiveCount() > 2) {
            removeTimerWithLowerPriority();
        }

        // The calendar is drawn straight into the expanded layout, and its helper is picked by
        // mode.
        if (driveMode == 0) {
            calendarUtils.updateUI(notificationLayoutForeground);
        } else {
            calendarSecondModeUtils.updateUI(notificationLayoutForeground);
        }

        // The drive and week timer section sits inside layout_new_timers, so the whole block is
        // collapsed with GONE when the preference is off.
        if (isDriveTimeEnabled()) {
            notificationLayoutForeground.setViewVisibility(R.id.layout_new_timers, View.VISIBLE);
            driveTimerNotificationUtils.updateUI();
            weekTimersNotificationUtils.updateUI();
        } else {
            notificationLayoutForeground.setViewVisibility(R.id.layout_new_timers, View.GONE);
        }
        // The driver card and tachoshim sections refresh whatever the mode or preference.
        driverCardNotificationUtils.updateUI();
        tachoshimNotificationUtils.updateUI();
    }

    private void initTimersTable() {
        timersTable = new LinkedHashMap<>();

        // Mode 0 tracks five timers in the order WT, SB, DB, WB, IWB; other modes leave SB out.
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
     * Counts entries marked true. Values are always Booleans put by this class, so the unchecked
     * cast holds.
     */
    private int getActiveCount() {
        int activeCount = 0;
        Collection values = timersTable.values();
        for (Object value : values) {
            if ((boolean) value) {
                activeCount++;
            }
        }

        return activeCount;
    }

    /**
     * Scans backward from the position of the "IWT" key, so the first active entry found is the
     * lowest-priority one at or before it. Only that single entry is turned off and hidden per
     * call.
     */
    private void removeTimerWithLowerPriority() {
        ArrayList<String> keysArray = new ArrayList<>(timersTable.keySet());
        int startKeyIndex = keysArray.indexOf(timerIWBUtils.getTimerId());
        for (int i = startKeyIndex; i >= 0; i--) {
            String key = keysArray.get(i);
            Boolean active = timersTable.get(key);
            if (active) {
                timersTable.put(key, false);
                getById(key).hide();
                return;
            }
        }
    }

    private Notification buildNotification(final Context context,
                                                  final RemoteViews notificationLayoutBackground,
                                                  final RemoteViews notificationLayoutForeground) {
        // With no stored id the package name is used as the channel id, matching the default
        // channel looked up in editNotificationChannelIfNeed.
        final String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");


        // The notification is ongoing and silent: no sound, an empty vibration pattern and lights
        // with zero on and off times. The collapsed layout is the normal content, while the
        // expanded layout serves as both the big view and the heads-up view.
        return new NotificationCompat.Builder(context,
                (channelId == null) ? "com.alretia.tahograf" : channelId)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(getPendingIntent(context))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setLights(Color.RED, 0, 0)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setShowWhen(false)
                .setOngoing(true)
                .setSound(null)
                .setVibrate(new long [0])
                .setStyle(new NotificationCompat.BigTextStyle())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getNotificationIcon()))
                .setColor(ContextCompat.getColor(context, R.color.black))
                .setCustomBigContentView(notificationLayoutForeground)
                .setContent(notificationLayoutBackground)
                .setCustomHeadsUpContentView(notificationLayoutForeground)
                .build();
    }

    /**
     * The same resource is used for the small icon and is decoded for the large icon. From API 21
     * it is the white drawable, on older versions the launcher icon.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_notification_white;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    private void goToNotificationSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an Activity.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // API 26 and later use the official package extra. API 21 to 25 use the "app_package" and
        // "app_uid" extras. Older versions open the app details page addressed by a "package:"
        // URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivity(intent);
    }

    private PendingIntent getPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, DriverActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("EXTRA_DRIVE_MODE", driveMode);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping always opens DriverActivity with the drive mode from the latest
        // update.
        return PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void editNotificationChannelIfNeed(Context context) {
        // Channels exist only from API 26 (O), so older devices skip this step.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }

        // The channel is only checked and swapped while the app is in the foreground.
        if (!ProcessUtils.isAppOnForeground(context)) {
            return;
        }

        final String channelId = PersistantStorage.getProperty("CHANNEL_ID_VALUE");
        NotificationChannel channel = manager.getNotificationChannel((channelId == null) ? "com.alretia.tahograf" : channelId);
        // Nothing is done if no channel with the stored or default id exists yet.
        if (channel == null) {
            return;
        }

        // A channel with sound or vibration is replaced by a new silent one
        if (channel.shouldVibrate() || (channel.getSound() != null && !Uri.EMPTY.equals(channel.getSound()))) {
            // The sound and vibration of an existing channel cannot be changed by the app, so it
            // is deleted and a fresh silent channel is made in its place.
            channel.setName(context.getString(R.string.deleted_notification_channel_name));
            manager.deleteNotificationChannel(channel.getId());

            createNewChannel(context, manager);
        }
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private void createNewChannel(final Context context, final NotificationManager manager) {
        String name = context.getString(R.string.current_notification_channel_name);
        String description = context.getString(R.string.notification_channel_description);
        // nextInt(Integer.MAX_VALUE) gives a value from 0 to 2147483646, so the id is never
        // negative. Example: 12345 becomes channel "12345", and that id is stored for every later
        // build.
        String id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(String.valueOf(id), name, importance);
        channel.setDescription(description);
        // A null sound and disabled vibration mean this channel will not trigger the replacement
        // check above.
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);

        // The id is stored only after the channel has been created, so buildNotification never
        // reads an id whose channel was not registered here.
        PersistantStorage.addProperty("CHANNEL_ID_VALUE", id);
    }
}
