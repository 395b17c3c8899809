/*
 * Keeps a background drive-time counter for the notification. Elapsed time since startTime is
 * folded into totalTime at each pause or resume, and every change is written to PersistantStorage
 * under the "DT" prefix. updateUI reloads that storage before redrawing, so it shows whatever
 * other components last saved. A local broadcast receiver registered in the constructor reacts to
 * GPS provider changes, location fixes, rest timer changes and time resets while the app is not on
 * the foreground, pausing or resuming by speed and by active rest timers. The text switches to a
 * warning and then an alert, each with a sound played once, as the total nears the 9- or 10-hour
 * limit.
 */
package com.alretia.tahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.DriveTimeFragment;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;

/**
 * Utility class is responsible for all drive timer functionality.
 */
public class DriveTimerNotificationUtils extends AbstractTimerNotificationUtils {

    /**
     * Prefix passed to PersistantStorage.getPropertyName for every property this class reads or
     * writes.
     */
    private String timerId = "DT";

    /**
     * startTime is the wall-clock start of the current run, elapsedTime is the length of that run,
     * and totalTime is the sum of all earlier runs; all are in milliseconds.
     */
    private long startTime;
    private long elapsedTime;
    private long totalTime;
    /**
     * Drive limits in milliseconds, chosen in the constructor; isTime9Mode picks which one
     * updateUI checks.
     */
    private long time10;
    private long time9;

    /**
     * Kept in storage so each sound plays only once across refreshes, until something calls the
     * setter with false.
     */
    private boolean isWarningPlayed;
    private boolean isAlertPlayed;
    private boolean isTime9Mode;

    /**
     * Holds the pause state that was in place just before an automatic pause made while GPS was
     * off; the REST_TIMER_ACTIVE broadcast passes it back to setPaused.
     */
    private boolean isCustomPause;
    /**
     * Starting at the maximum means the counter begins in the stopped state, so a moving location
     * fix is needed before onLocationChanged resumes the timer.
     */
    private int stopsCount = DriveTimeFragment.MAX_BAD_LOCATION_STEPS;

    private LocationManager locationManager;
    private BroadcastReceiver broadcastReceiver;

    @SuppressWarnings("ConstantConditions")
    public DriveTimerNotificationUtils(@NonNull Context context) {
        super(context);

        // 36,000,000 ms is 10 hours, 32,400,000 ms is 9 hours and 1,800,000 ms is 30 minutes;
        // debug builds use 10, 9 and 3 seconds instead.
        time10 = App.isDebug() ? 10_000L : 36_000_000L;
        time9 = App.isDebug() ? 9_000L : 32_400_000L;
        timeWarning = App.isDebug() ? 3_000L : 1_800_000L;

        // The location manager must exist before any broadcast can reach isGpsProviderEnabled, so
        // it is set up before the receiver is registered.
        initLocationListeners();
        initBroadcast();
    }

    /**
     * Reads the "WT_SYNC" state from storage on every call, so it reflects the latest value saved
     * elsewhere; a missing property counts as false, and the result is true only when active and
     * not paused.
     */
    private boolean isWTActive() {
        String prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
        boolean wtIsActive = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
        boolean wtIsPaused = prop != null ? Boolean.valueOf(prop) : false;

        return wtIsActive && !wtIsPaused;
    }

    /**
     * Each setter updates the field and saves it immediately, because initTimerPreferences reloads
     * every field from storage; a field changed without its setter is lost at the next updateUI or
     * location event.
     */
    @SuppressWarnings("WeakerAccess")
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

    /**
     * Ignores timerId and adds the finished runs to the current one; for example a total of 2 h
     * plus 45 min elapsed gives 2 h 45 min.
     */
    @Override
    protected long calculateTime(String timerId) {
        return totalTime + elapsedTime;
    }

    /**
     * Boolean.valueOf returns false for null, so unset keys count as not running; true if any of
     * the three timers is active and not paused.
     */
    private boolean isActiveRestTimersExist() {
        boolean sbActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_ACTIVE")));
        boolean sbPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_PAUSED")));
        boolean dbActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_ACTIVE")));
        boolean dbPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_PAUSED")));
        boolean wbActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_ACTIVE")));
        boolean wbPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_PAUSED")));

        return (sbActive && !sbPaused) || (dbActive && !dbPaused) || (wbActive && !wbPaused);
    }

    public void setCustomPause(boolean customPause) {
        isCustomPause = customPause;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"), Boolean.toString(isCustomPause));
    }

    /**
     * Used only in the background: when a rest timer is running and the drive timer is not paused,
     * it pauses the timer and folds the current run into the total. startTime is left alone,
     * because a later setPaused(false) restarts it.
     */
    private void applyCustomPause() {
        //  Если app на переднем плане, то custom pause не применяется
        if (ProcessUtils.isAppOnForeground(context)) {
            return;
        }

        if (isActiveRestTimersExist() && !isPaused) { //  rest & !pause
            //  если пытаемся установить pause и флаг isCustomPause
            //  1.   false -> true      флаг
            //  2.   false -> true      pause
            //  3.   false -> false     id
            if (!isGpsProviderEnabled()) {
                // isPaused is still false at this point, so false is what gets stored as the
                // custom pause flag.
                setCustomPause(isPaused);
            }

            isPaused = true;
            // The total must absorb elapsed before elapsed is zeroed, or the current run is lost;
            // for example a total of 1 h and 20 min elapsed become a total of 1 h 20 min with 0
            // elapsed.
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0L);
            PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"), Boolean.toString(isPaused));
        }
    }

    /**
     * Acts only in the background and only when no rest timer is running; pausing is then always
     * allowed, but resuming needs the WT timer to be running. paused must not be null, since it is
     * unboxed once these checks pass.
     */
    public void setPaused(Boolean paused) {
        //  Если app на переднем плане, то custom pause не применяется
        if (ProcessUtils.isAppOnForeground(context)) {
            return;
        }

        if ((!isActiveRestTimersExist() && (isWTActive() || paused))) {
            //  если пытаемся установить pause и флаг isCustomPause
            //  1.   false -> true      флаг
            //  2.   false -> true      pause
            //  3.   false -> false     id
            if (!isGpsProviderEnabled() && paused) {
                // This must run before isPaused is overwritten, so that it stores the state from
                // before this call.
                setCustomPause(isPaused);
            }

            // True whenever it runs on. Restarting startTime keeps the paused gap, and the time
            // that the total takes in below, out of the next elapsed value.
            if (!paused) {
                setStartTime(System.currentTimeMillis());
            }

            isPaused = paused;
            // Same fold as in applyCustomPause: on a pause it saves the run so far, and updateUI
            // leaves elapsed at 0 until the timer resumes.
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0L);
            PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"), Boolean.toString(isPaused));
        }
    }

    /**
     * Sets state of the gps provider on the Android device
     *
     * @param isOn If true, then gps provider is on.
     */
    private void setGpsStatus(boolean isOn) {
        // Exactly one of the two status icons is visible at a time.
        if (isOn) {
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_on, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_off, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_on, View.GONE);
            remoteViews.setViewVisibility(R.id.imageview_notification_drive_timer_gps_status_off, View.VISIBLE);
        }
    }

    private boolean isGpsProviderEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The four colour methods switch between four overlapping text views, leaving exactly one
     * visible.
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

    /**
     * Writes the same text to all four views, so changing colour by visibility never shows a stale
     * value.
     */
    private void setDriveTimerText(String driveTime) {
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_active, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_paused, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_warning, driveTime);
        remoteViews.setTextViewText(R.id.textview_notification_drive_time_alert, driveTime);
    }

    private void initLocationListeners(){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void initBroadcast() {
        // Forwards to the private onReceive so the handler can read and update this object's
        // fields.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DriveTimerNotificationUtils.this.onReceive(context, intent);
            }
        };

        // One receiver is registered four times, each with a single action; onReceive tells them
        // apart by action.
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(
                "BROADCAST_ACTION_PROVIDER_STATUS"));

        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(
                "BROADCAST_ACTION_LOCATION_CHANGED"));

        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(
                "BROADCAST_ACTION_REST_TIMER_ACTIVE"));

        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(
                "com.alretia.TIME_RESET"));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void initTimerPreferences() {
        String prop;
        // Boolean.valueOf turns a missing property into false.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        // A missing number defaults to 0; a stored value that is not a number makes Long.valueOf
        // throw NumberFormatException.
        startTime = prop != null ? Long.valueOf(prop) : 0L;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = prop != null ? Long.valueOf(prop) : 0L;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        totalTime = prop != null ? Long.valueOf(prop) : 0L;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        isWarningPlayed = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_9_MODE"));
        isTime9Mode = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"));
        isCustomPause = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "STOPS_COUNT"));
        // A missing count falls back to the maximum, matching the field's initial stopped state.
        stopsCount = prop != null ? Integer.valueOf(prop) : DriveTimeFragment.MAX_BAD_LOCATION_STEPS;
    }

    /**
     * Runs in a fixed order. It first reloads all fields from storage and then applies a
     * background pause for rest timers. Next it refreshes elapsed time, and finally it picks the
     * text and colour from the total against the active limit.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean updateUI() {
        // init time preferences
        initTimerPreferences();

        //  Если app не на переднем плане и появились активные таймеры, то использовать паузу
        applyCustomPause();

        // Elapsed is recomputed from the wall clock only while running; when paused it stays at 0
        // because the pause already moved it into the total.
        if (isActive && !isPaused) {
            setElapsedTime(System.currentTimeMillis() - startTime);
        }

        long currentTime = calculateTime(timerId);

        //  9-ти часовой режим
        if (isTime9Mode) {
            //  warning
            if (time9 - currentTime <= timeWarning && time9 - currentTime > 0L) {
                setDriveTimerText(formatTime(currentTime));

                // The saved flag keeps the single sound from repeating on every refresh inside the
                // band.
                if (!isWarningPlayed) {
                    soundManager.playDriveTimeSingle();
                    setWarningPlayed(true);
                }

                setDriveTimerColorWarning();
            }
            //  alert
            else if (currentTime >= time9) {
                // The text is clamped to the limit, so the display stops at 9 h however long the
                // total grows.
                setDriveTimerText(formatTime(time9));

                if (!isAlertPlayed) {
                    soundManager.playDriveTimeTriple();
                    setAlertPlayed(true);
                }

                setDriveTimerColorAlert();
            }
            //  active and paused
            else {
                setDriveTimerText(formatTime(currentTime));

                // Outside the warning and alert bands, the colour shows only running versus
                // paused; an inactive timer also gets the paused colour.
                if (isActive && !isPaused) {
                    setDriveTimerColorActive();
                } else {
                    setDriveTimerColorPaused();
                }
            }
        }
        //  10-ти часовой режим
        else {
            //  warning
            if (time10 - currentTime <= timeWarning && time10 - currentTime > 0L) {
                setDriveTimerText(formatTime(currentTime));

                if (!isWarningPlayed) {
                    soundManager.playDriveTimeSingle();
                    setWarningPlayed(true);
                }

                setDriveTimerColorWarning();
            }
            //  alert
            else if (currentTime >= time10) {
                // The text is clamped to 10 h, as in the 9-hour branch.
                setDriveTimerText(formatTime(time10));

                if (!isAlertPlayed) {
                    soundManager.playDriveTimeTriple();
                    setAlertPlayed(true);
                }

                setDriveTimerColorAlert();
            }
            //  active and paused
            else {
                setDriveTimerText(formatTime(currentTime));

                if (isActive && !isPaused) {
                    setDriveTimerColorActive();
                } else {
                    setDriveTimerColorPaused();
                }
            }
        }

        return true;
    }

    @SuppressWarnings("ConstantConditions")
    private void onReceive(Context context, Intent intent) {
        // A null or empty action is ignored.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)){
            return;
        }

        switch (action){
            case "BROADCAST_ACTION_PROVIDER_STATUS":
                // Refreshes the GPS icon from the provider's current state, also while the app is
                // on the foreground.
                setGpsStatus(isGpsProviderEnabled());
                break;
            case "BROADCAST_ACTION_REST_TIMER_ACTIVE":
                // Rest timer changes only affect pausing in the background.
                if (ProcessUtils.isAppOnForeground(context)) {
                    break;
                }

                // если нет rest таймеров и есть активный worktime, то onPause = isCustomPause
                if (!isActiveRestTimersExist() && isWTActive()) {
                    setPaused(isCustomPause);
                }
                else {
                    applyCustomPause();
                }
                break;

            // пришли новые координаты: по скорости переключаем паузу и работу
            case "BROADCAST_ACTION_LOCATION_CHANGED":
                //  app on foreground
                if (ProcessUtils.isAppOnForeground(context)) {
                    break;
                }

                //  обновляем данные о состоянии таймера
                initTimerPreferences();

                //  если таймер drive активен
                if (isActive && isWTActive()) {
                    Location location = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");

                    //  если приходят корректные данные по координатам
                    if (location != null && location.getAccuracy() <= DriveTimeFragment.MAX_ACCURACY) {
                        onLocationChanged(location);
                    }
                }
                break;

            // сброс времени: перезапуск таймера через паузу
            case "com.alretia.TIME_RESET":
                //  app on foreground
                if (ProcessUtils.isAppOnForeground(context)) {
                    break;
                }

                //  перешли на паузу
                setPaused(true);
                //  перешли на работу
                setPaused(false);
                break;
        }
    }

    private void onLocationChanged(@NonNull Location location) {
        // Speed is converted to km/h before being compared with the minimum moving speed.
        boolean isStopped = formatSpeed(location.getSpeed()) < DriveTimeFragment.MIN_SPEED_VALUE;

        //  если активен таймер worktime
        if (isWTActive()) {
            //  если транспорт не движется, считаем остановки
            if (isStopped) {
                //  ограничить счетчик остановок, чтобы не переполнился
                if (stopsCount < DriveTimeFragment.MAX_BAD_LOCATION_STEPS) {
                    // The count is capped at the maximum, so a long stop does not keep it growing.
                    stopsCount++;
                }
            } else {
                //  сброс остановок если сдвинулись
                stopsCount = 0;
            }

            //  если 2 остановки
            if (stopsCount >= DriveTimeFragment.MAX_BAD_LOCATION_STEPS) {
                if (!isPaused) {
                    setPaused(true);
                }
            } else {
                if (isPaused) {
                    setPaused(false);
                }
            }

            // Saved after each fix because the next event reloads stopsCount through
            // initTimerPreferences.
            setStopsCount(stopsCount);
        }
    }

    /**
     *  Returns the speed described in km/h.
     *
     * @param speed Speed in m/s
     */
    private float formatSpeed(float speed) {
        return speed * DriveTimeFragment.KILOMETERS_PER_HOUR_COEFFICIENT;
    }

    @Override
    public void hide() {

    }
}
