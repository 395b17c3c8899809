/*
 * Drives the second-mode work-time panel, which has a single 21-hour limit. It shares the WT_SYNC
 * run state and time keys with the WT timer, but keeps its own played flags under the "WT21"
 * prefix. Each updateUI call reloads state from storage, computes the accumulated time, and either
 * counts down to 21 h with a warning window or shows the alert with the overrun. Warning and alert
 * sounds play once each, because their flags are persisted as soon as they are triggered.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * @TIME21 - 21 hours of work time
 */
public class TimerWTSecondModeNotificationUtils extends AbstractTimerNotificationUtils {

    private String timerId = "WT21";

    /**
     * 75,600,000 ms / 3,600,000 = 21 h; debug builds use 21 seconds.
     */
    private long time21 = App.isDebug() ? 21000 : 75600000;

    private boolean isWarning21Played;
    private boolean isAlert21Played;

    /**
     * Held only in memory: they cut down repeated visibility calls and make the alert sound check
     * run only while the alert layout is not yet shown.
     */
    private boolean isAlertVisible;
    private boolean isWarningVisible;

    private TimersNotificationManager notificationManager;

    public TimerWTSecondModeNotificationUtils(@NonNull TimersNotificationManager notificationManager, @NonNull Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Writes the field and storage together, since initTimerPreferences overwrites the field from
     * storage on each updateUI.
     */
    public void setWarning21Played(boolean warning21Played) {
        isWarning21Played = warning21Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME21_WARNING"), String.valueOf(warning21Played));
    }

    public void setAlert21Played(boolean alert21Played) {
        isAlert21Played = alert21Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME21_ALERT"), String.valueOf(alert21Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED")));
        // Boolean.valueOf gives false for a missing key, so a timer with no stored flags starts
        // with both sounds unplayed.
        isWarning21Played = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME21_WARNING")));
        isAlert21Played = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME21_ALERT")));
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();

        // An inactive or paused shared WT_SYNC state hides this panel and returns false; true
        // means it is showing.
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_wt_second_mode_notification, View.VISIBLE);
            long calculatedTime = calculateTime();

            setTextViewText(R.id.text_layout_wt_second_mode_total_time, formatTime(calculatedTime));

            if (calculatedTime < time21) {
                setTextViewText(R.id.wt_text21, formatTime(time21 - calculatedTime));
                // Progress is the share of 21 h worked, e.g. 10.5 h = 37,800,000 ms gives
                // round(37,800,000 * 100 / 75,600,000) = 50 %.
                setProgressBar(R.id.wt_progressbar21, 100, Math.round(calculatedTime * 100f / time21), false);

                setViewVisibility(R.id.wt_button21_enabled, View.VISIBLE);
                setViewVisibility(R.id.wt_button21_disabled, View.GONE);
                setViewVisibility(R.id.wt_second_mode_layout_alert, View.GONE);
                isAlertVisible = false;
                // The warning sound plays once per persisted flag, while the warning layout is
                // shown on each tick inside the window where it was hidden.
                if (time21 - calculatedTime <= timeWarning && isInTimeBounds(time21 - calculatedTime, timeWarning)) {
                    if (!isWarning21Played) {
                        playWarning();
                        setWarning21Played(true);
                    }
                    if (!isWarningVisible) {
                        setViewVisibility(R.id.wt_second_mode_layout_warning, View.VISIBLE);
                        isWarningVisible = true;
                    }
                } else {
                    setViewVisibility(R.id.wt_second_mode_layout_warning, View.GONE);
                    isWarningVisible = false;
                }
            } else {
                setTextViewText(R.id.wt_text21, formatTime(0));
                setProgressBar(R.id.wt_progressbar21, 100, 0, false);

                setViewVisibility(R.id.wt_button21_enabled, View.GONE);
                setViewVisibility(R.id.wt_button21_disabled, View.VISIBLE);
                setViewVisibility(R.id.wt_second_mode_layout_warning, View.GONE);
                isWarningVisible = false;

                // The first tick past the limit sets isAlertVisible, so later ticks skip this
                // check; isAlert21Played stops a replay after a reload.
                if (!isAlertVisible && (!isPaused && time21 <= calculatedTime)) {
                    if (!isAlert21Played && isInTimeBounds(time21, calculatedTime)) {
                        playAlert();
                        setAlert21Played(true);
                    }
                }
                setViewVisibility(R.id.wt_second_mode_layout_alert, View.VISIBLE);
                isAlertVisible = true;
                // Overrun past 21 h, from a fresh calculateTime call; e.g. 21 h 5 min shows 5 min.
                setTextViewText(R.id.wt_second_mode_button_alert, formatTime(calculateTime() - time21));
            }
            return true;
        } else {
            setViewVisibility(R.id.layout_wt_second_mode_notification, View.GONE);
            return false;
        }
    }

    @Override
    public void hide() {
        setViewVisibility(R.id.layout_wt_second_mode_notification, View.GONE);
    }

    /**
     * Same formula and keys as the WT timer's calculateTime: TOTAL_TIME + (now − START_TIME), with
     * missing keys as 0. Each call also rewrites WT_SYNC ELAPSED_TIME, so both panels report the
     * same total.
     */
    public long calculateTime() {
        String startValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "START_TIME"));
        long startTime = (startValue != null) ? Long.valueOf(startValue) : 0;

        String totalValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "TOTAL_TIME"));
        long totalTime = (totalValue != null) ? Long.valueOf(totalValue) : 0;

        long elapsedTime = System.currentTimeMillis() - startTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName("WT_SYNC", "ELAPSED_TIME"), Long.toString(elapsedTime));

        return totalTime + elapsedTime;
    }
}
