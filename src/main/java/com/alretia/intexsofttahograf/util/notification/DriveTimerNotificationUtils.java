/*
 * Drives the drive-time notification. Each updateUI call reloads the timer's stored state and
 * works out driven time as the stored total plus the running stretch since the start time. It then
 * shows that time against a 9 or 10 hour limit, with warning and alert colours and sounds. Local
 * broadcasts pause and resume the timer from GPS speed, the SB/DB/WB rest timers and the WT_SYNC
 * timer; three of the four actions are ignored while the app is in the foreground. Every setter
 * writes both its field and a property keyed by the "DT" id, so the stored properties carry the
 * state from one call to the next.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.DriveTimeFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;

public class DriveTimerNotificationUtils extends AbstractTimerNotificationUtils {
    /**
     * Pause state recorded when a pause happens with GPS off; a later rest-timer broadcast hands
     * it back to setPaused.
     */
    private boolean isCustomPause;
    private String timerId;
    private boolean isTime9Mode;
    private boolean isWarningPlayed;
    private boolean isAlertPlayed;
    private BroadcastReceiver broadcastReceiver;
    private LocationManager locationManager;
    /**
     * Count of consecutive stopped GPS fixes, capped at MAX_BAD_LOCATION_STEPS. It starts at the
     * cap, so the first stopped fix that arrives pauses the timer at once, while a moving fix
     * resets it to 0.
     */
    private int stopsCount;
    /**
     * startTime is when the current running stretch began. elapsedTime is that stretch's length,
     * recomputed from the clock on each update while running. totalTime holds all earlier
     * stretches, folded in on each pause or resume.
     */
    private long startTime;
    private long elapsedTime;
    private long totalTime;
    private long time10;
    private long time9;

    public DriveTimerNotificationUtils(Context context) {
        super(context);
        timerId = "DT";
        stopsCount = DriveTimeFragment.MAX_BAD_LOCATION_STEPS;
        // Limits are in milliseconds: 36,000,000 is 10 hours and 32,400,000 is 9 hours. Debug
        // builds use 10 and 9 seconds instead.
        time10 = App.isDebug() ? 10_000L : 36_000_000L;
        time9 = App.isDebug() ? 9_000L : 32_400_000L;
        // Sets the inherited warning window: 1,800,000 ms is 30 minutes before the limit, or 3
        // seconds in debug builds.
        timeWarning = App.isDebug() ? 3000L : 1_800_000L;
        // The location manager is fetched before the receiver is registered, because the
        // provider-status handler queries it.
        initLocationListeners();
        initBroadcast();
    }

    /**
     * A missing WT_SYNC flag counts as false, so this is true only when that timer is stored as
     * active and not paused.
     */
    private boolean isWTActive() {
        boolean wtIsActive = false;
        boolean wtIsPaused = false;
        String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
        if (isActive != null) {
            wtIsActive = Boolean.valueOf(isActive);
        }
        String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
        if (isPaused != null) {
            wtIsPaused = Boolean.valueOf(isPaused);
        }
        return wtIsActive && !wtIsPaused;
    }

    /**
     * Like the other setters here, this updates the field and persists it, because
     * initTimerPreferences overwrites every field from storage at the start of updateUI.
     */
    public void setTime9Mode(boolean time9Mode) {
        isTime9Mode = time9Mode;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME_9_MODE"), Boolean.toString(isTime9Mode));
    }

    private void setStopsCount(int stopsCount) {
        this.stopsCount = stopsCount;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "STOPS_COUNT"), Integer.toString(stopsCount));
    }

    public void setWarningPlayed(boolean warningPlayed) {
        isWarningPlayed = warningPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"), Boolean.toString(isWarningPlayed));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        isAlertPlayed = alertPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"), Boolean.toString(isAlertPlayed));
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"), Long.toString(startTime));
    }

    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"), Long.toString(elapsedTime));
    }

    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"), Long.toString(totalTime));
    }

    @Override
    protected long calculateTime(String timerId) {
        // Driven time is the folded total plus the current stretch; for example, 2 h total and 15
        // min elapsed give 2 h 15 min.
        return totalTime + elapsedTime;
    }

    /**
     * True when any of the SB, DB or WB timers is stored as active and not paused. Boolean.valueOf
     * returns false for a missing property, so an absent timer counts as stopped.
     */
    private boolean isActiveRestTimersExist() {
        boolean sbIsActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_ACTIVE")));
        boolean sbIsPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_PAUSED")));
        boolean dbIsActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_ACTIVE")));
        boolean dbIsPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_PAUSED")));
        boolean wbIsActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_ACTIVE")));
        boolean wbIsPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_PAUSED")));
        return (sbIsActive && !sbIsPaused) || (dbIsActive && !dbIsPaused) || (wbIsActive && !wbIsPaused);
    }

    public void setCustomPause(boolean customPause) {
        isCustomPause = customPause;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"), Boolean.toString(isCustomPause));
    }

    /**
     * Pauses driving while a rest timer runs, but only in the background and only if the timer is
     * not already paused. With GPS off it first records the current pause state, which is false on
     * this path, as the custom pause. Folding elapsed into total before zeroing it keeps
     * calculateTime unchanged: 3 h total plus 20 min elapsed becomes 3 h 20 min total and 0
     * elapsed.
     */
    private void applyCustomPause() {
        if (!ProcessUtils.isAppOnForeground(context) && isActiveRestTimersExist() && !isPaused) {
            if (!isGpsProviderEnabled()) {
                setCustomPause(isPaused);
            }
            isPaused = true;
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0);
            PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"), Boolean.toString(isPaused));
        }
    }

    public void setPaused(Boolean paused) {
        // Takes effect only in the background with no rest timer running. Under those conditions a
        // pause is always applied, while a resume also needs the WT_SYNC timer running. With GPS
        // off, a pause first saves the prior state as the custom pause.
        if (!ProcessUtils.isAppOnForeground(context) && !isActiveRestTimersExist() && (isWTActive() || paused)) {
            if (!isGpsProviderEnabled() && paused) {
                setCustomPause(isPaused);
            }
            // Running, elapsed time is measured from a new start, since the total takes in what
            // has run so far.
            if (!paused) {
                setStartTime(System.currentTimeMillis());
            }
            isPaused = paused;
            // The running part joins the total before being zeroed, so calculateTime gives the
            // same value just before and just after the change.
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0);
            PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"), Boolean.toString(isPaused));
        }
    }

    /**
     * Shows exactly one of the two GPS icons in the notification's remote views.
     */
    private void setGpsStatus(boolean isEnabled) {
        if (isEnabled) {
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_on, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_off, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_on, View.GONE);
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_off, View.VISIBLE);
        }
    }

    private boolean isGpsProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Each colour method makes exactly one of the four drive-time text views visible.
     * setDriveTimerText writes the same text to all four, so whichever view is visible shows the
     * current time.
     */
    private void setDriveTimerColorActive() {
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_active, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_paused, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_warning, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_alert, View.GONE);
    }

    private void setDriveTimerColorPaused() {
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_active, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_paused, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_warning, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_alert, View.GONE);
    }

    private void setDriveTimerColorWarning() {
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_active, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_paused, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_warning, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_alert, View.GONE);
    }

    private void setDriveTimerColorAlert() {
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_active, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_paused, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_warning, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_drive_time_alert, View.VISIBLE);
    }

    private void setDriveTimerText(String driveTime) {
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_active, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_paused, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_warning, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_alert, driveTime);
    }

    private void initLocationListeners() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One receiver, registered with the app's local broadcast manager with a separate filter per
     * action, forwards all four actions to the outer onReceive.
     */
    private void initBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DriveTimerNotificationUtils.this.onReceive(context, intent);
            }
        };
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACTION_PROVIDER_STATUS"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACTION_LOCATION_CHANGED"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACTION_REST_TIMER_ACTIVE"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_RESET"));
    }

    @Override
    public void hide() {

    }

    @Override
    public void initTimerPreferences() {
        // Reloads every field from storage. Missing numbers fall back to 0, missing flags to
        // false, and a missing stop count to MAX_BAD_LOCATION_STEPS, as in the constructor. A
        // stored number that does not parse makes Long.valueOf or Integer.valueOf throw
        // NumberFormatException.
        String elapsedTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        String startTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        String totalTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        String isWarningPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        String isAlertPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        String isTime9Mode = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_9_MODE"));
        String isCustomPause = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"));
        String stopsCount = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "STOPS_COUNT"));
        this.isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        this.isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
        this.startTime = startTime != null ? Long.valueOf(startTime) : 0;
        this.elapsedTime = elapsedTime != null ? Long.valueOf(elapsedTime) : 0;
        this.totalTime = totalTime != null ? Long.valueOf(totalTime) : 0;
        this.isWarningPlayed = isWarningPlayed != null ?  Boolean.valueOf(isWarningPlayed) : false;
        this.isAlertPlayed = isAlertPlayed != null ? Boolean.valueOf(isAlertPlayed) : false;
        this.isTime9Mode = isTime9Mode != null ? Boolean.valueOf(isTime9Mode) : false;
        this.isCustomPause = isCustomPause != null ? Boolean.valueOf(isCustomPause) : false;
        this.stopsCount = stopsCount != null ? Integer.valueOf(stopsCount) : DriveTimeFragment.MAX_BAD_LOCATION_STEPS;
    }

    @Override
    public boolean updateUI() {
        // State is reloaded first so that values stored since the last call are seen. The custom
        // pause may then stop the timer before the elapsed time is measured.
        initTimerPreferences();
        applyCustomPause();

        if (isActive && !isPaused) {
            // While running, the stretch is measured from the stored start: a start of 1,000,000
            // and a current time of 3,700,000 give 2,700,000 ms, which is 45 min.
            setElapsedTime(System.currentTimeMillis() - startTime);
        }

        long currentTotalTime = calculateTime(timerId);

        if (isTime9Mode) {
            // Warning band: more than 0 and at most timeWarning left before the 9-hour limit. For
            // example, 8 h 40 min driven leaves 20 min, which is inside the 30 min window. The
            // persisted flag makes the single sound play only once.
            if (time9 - currentTotalTime <= timeWarning && time9 - currentTotalTime > 0) {
                setDriveTimerText(formatTime(currentTotalTime));

                if (!isWarningPlayed) {
                    soundManager.playDriveTimeSingle();
                    setWarningPlayed(true);
                }

                setDriveTimerColorWarning();
            } else if (currentTotalTime >= time9) {
                setDriveTimerText(formatTime(time9));

                if (!isAlertPlayed) {
                    soundManager.playDriveTimeTriple();
                    setAlertPlayed(true);
                }

                setDriveTimerColorAlert();
            } else {
                setDriveTimerText(formatTime(currentTotalTime));

                // Below the warning band, the colour depends only on whether the timer is running.
                if (isActive && !isPaused) {
                    setDriveTimerColorActive();
                } else {
                    setDriveTimerColorPaused();
                }
            }

        } else {
            // The same three bands, measured against the 10-hour limit: 9 h 35 min driven leaves
            // 25 min, which is a warning; 10 h or more shows time10 with the alert colour.
            if (time10 - currentTotalTime <= timeWarning && time10 - currentTotalTime > 0) {
                setDriveTimerText(formatTime(currentTotalTime));

                if (!isWarningPlayed) {
                    soundManager.playDriveTimeSingle();
                    setWarningPlayed(true);
                }
                setDriveTimerColorWarning();

            } else if (currentTotalTime >= time10) {
                setDriveTimerText(formatTime(time10));

                if (!isAlertPlayed) {
                    soundManager.playDriveTimeTriple();
                    setAlertPlayed(true);
                }
                setDriveTimerColorAlert();

            } else {
                setDriveTimerText(formatTime(currentTotalTime));

                if (isActive && !isPaused) {
                    setDriveTimerColorActive();
                } else {
                    setDriveTimerColorPaused();
                }
            }
        }
        return true;
    }

    private void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Intents without an action are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "BROADCAST_ACTION_PROVIDER_STATUS":
                // Provider status is handled even in the foreground and refreshes the GPS icons
                // from the provider's current state.
                setGpsStatus(isGpsProviderEnabled());
                break;

            case "BROADCAST_ACTION_LOCATION_CHANGED":
                // Location, rest-timer and reset broadcasts are ignored while the app is in the
                // foreground.
                if (ProcessUtils.isAppOnForeground(context)) {
                    return;
                }
                // Fields are reloaded first, because onLocationChanged reads stopsCount and
                // isPaused from them.
                initTimerPreferences();
                if (isActive && isWTActive()) {
                    Location location = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");
                    // Fixes with no location or with accuracy above MAX_ACCURACY are dropped, so
                    // they leave the stop count unchanged.
                    if (location != null && location.getAccuracy() <= DriveTimeFragment.MAX_ACCURACY) {
                        onLocationChanged(location);
                    }
                }
                break;

            case "BROADCAST_ACTION_REST_TIMER_ACTIVE":
                if (ProcessUtils.isAppOnForeground(context)) {
                    return;
                }
                // With no rest timer running and WT_SYNC running, the saved custom pause state is
                // passed to setPaused; otherwise applyCustomPause may pause driving. This branch
                // uses the fields as last loaded, because it does not reload them.
                if (!isActiveRestTimersExist() && isWTActive()) {
                    setPaused(isCustomPause);
                } else {
                    applyCustomPause();
                }
                break;

            case "com.alretia.TIME_RESET":
                if (ProcessUtils.isAppOnForeground(context)) {
                    return;
                }
                // The pause comes first: it folds the running part into the total. The resume then
                // restarts the stretch from now, but only if the WT_SYNC timer is running, as
                // setPaused requires.
                setPaused(true);
                setPaused(false);
                break;
            default:
                break;
        }
    }

    private void onLocationChanged(Location location) {
        // Speed is converted to km/h before it is compared with MIN_SPEED_VALUE.
        boolean isStopped = formatSpeed(location.getSpeed()) < DriveTimeFragment.MIN_SPEED_VALUE;
        if (isWTActive()) {
            // two consecutive stopped fixes pause the timer, any movement resets the count
            if (isStopped && stopsCount < DriveTimeFragment.MAX_BAD_LOCATION_STEPS) {
                stopsCount++;
            } else if (!isStopped) {
                stopsCount = 0;
            }

            // At the cap the timer is paused; below the cap a paused timer resumes. setPaused
            // still applies its own background, rest-timer and WT_SYNC checks, so a call here may
            // change nothing.
            if (stopsCount >= DriveTimeFragment.MAX_BAD_LOCATION_STEPS) {
                if (!isPaused) {
                    setPaused(true);
                }
            } else if (isPaused) {
                setPaused(false);
            }

            // The updated count is persisted, so the next location broadcast continues from it
            // after reloading.
            setStopsCount(stopsCount);
        }
    }

    /**
     * Convert m/s to km/h
     *
     * @param speedMPS - incoming value of speed
     * @return speed in km/h
     */
    private float formatSpeed(float speedMPS) {
        return speedMPS * DriveTimeFragment.KILOMETERS_PER_HOUR_COEFFICIENT;
    }
}
