/*
 * Renders a notification section that only counts down to 9 hours for the same running timer used
 * by the DB notification. The running state, start time and total time are read from the shared
 * "DB_SYNC" keys, while the warning and alert flags are stored under "DB9". Because those flags
 * are separate, this section plays its own sounds whatever the other section has played. updateUI
 * reloads the state, computes elapsed time with calculateTime, updates the countdown, progress
 * bar, button and alert panel, and returns whether the section is shown.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * Utils for work with DB timer second mode notifications
 */
public class TimerDBSecondModeNotificationUtils extends AbstractTimerNotificationUtils {
    /**
     * Prefix only for this class's two sound flags; the timer state itself comes from "DB_SYNC".
     */
    private String timerId = "DB9";
    // notification sounds playing flags
    private boolean isWarning9Played;
    private boolean isAlert9Played;
    private boolean isAlertVisible;

    /**
     * 27 s in debug builds, otherwise 9 h (32,400,000 ms).
     */
    private long time9 = App.isDebug() ? 1000L * 27 : 1000L * 60 * 60 * 9;

    private TimersNotificationManager notificationManager;

    public TimerDBSecondModeNotificationUtils(@NonNull TimersNotificationManager notificationManager,
                                              @NonNull Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        //init preferences

        // timer is active
        isActive = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName("DB_SYNC", "IS_ACTIVE")));
        // timer is paused
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName("DB_SYNC", "IS_PAUSED")));

        // A missing flag parses as false, so the sound is still eligible to play.
        String isWarning9PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"));
        isWarning9Played = isWarning9PlayedValue != null ? Boolean
                .valueOf(isWarning9PlayedValue) : false;
        String isAlert9PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"));
        isAlert9Played = isAlert9PlayedValue != null ? Boolean
                .valueOf(isAlert9PlayedValue) : false;
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();
        // A stopped or paused timer hides the section and returns false.
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_db_second_mode_notification, View.VISIBLE);
            // Computed once per pass; the same value drives the total, the countdown and the
            // progress bar.
            long totalMillis = calculateTime();
            setTextViewText(R.id.text_layout_db_second_mode_total_time, formatTime(totalMillis));
            // Example: 3 h elapsed shows 6 h remaining with the bar at round(100 × 10,800,000 /
            // 32,400,000) = 33.
            if (totalMillis < time9) {
                setTextViewText(R.id.db_second_mode_text9, formatTime(time9 - totalMillis));
                setProgressBar(R.id.db_second_mode_progressbar9, 100, Math
                        .round(100 * totalMillis / ((float) time9)), false);
                setViewVisibility(R.id.db_second_mode_button9_enabled, View.GONE);
                setViewVisibility(R.id.db_second_mode_button9_disabled, View.VISIBLE);

                // The warning plays once, when the remaining time falls to timeWarning or below
                // and isInTimeBounds accepts it.
                if (time9 - totalMillis <= timeWarning && !isWarning9Played
                        && isInTimeBounds(time9 - totalMillis, timeWarning)) {
                    //play warning sound
                    playWarning();
                    setWarning9Played(true);
                }

                // isAlertVisible is kept only in memory; clearing it here lets the alert sound
                // again after the panel was hidden and the 9-hour point is crossed anew.
                setViewVisibility(R.id.db_second_mode_layout_alert, View.GONE);
                isAlertVisible = false;
            } else if (totalMillis >= time9) {
                // At or past 9 h, the countdown is pinned to zero, the bar is full and the button
                // is enabled.
                setTextViewText(R.id.db_second_mode_text9, formatTime(0));
                setProgressBar(R.id.db_second_mode_progressbar9, 100, 100, false);
                setViewVisibility(R.id.db_second_mode_button9_enabled, View.VISIBLE);
                setViewVisibility(R.id.db_second_mode_button9_disabled, View.GONE);
                // The alert sound is limited to the pass on which the panel first appears, and to
                // an unset persisted flag.
                if (!isAlertVisible && !isPaused && time9 <= totalMillis && !isAlert9Played
                        && isInTimeBounds(time9, totalMillis)) {
                    //play alert sound
                    playAlert();
                    setAlert9Played(true);
                }
                setViewVisibility(R.id.db_second_mode_layout_alert, View.VISIBLE);
                isAlertVisible = true;
                // calculateTime is called again here, so the panel shows the current elapsed total
                // and ELAPSED_TIME is rewritten.
                setTextViewText(R.id.db_second_mode_button_alert, formatTime(calculateTime()));
            }
            return true;
        } else {
            setViewVisibility(R.id.layout_db_second_mode_notification, View.GONE);
            return false;
        }
    }

    @Override
    public void hide() {
        setViewVisibility(R.id.layout_db_second_mode_notification, View.GONE);
    }

    /**
     * Persists the flag alongside the field, so the next reload in updateUI does not play the
     * warning again.
     */
    public void setWarning9Played(boolean warning9Played) {
        isWarning9Played = warning9Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"),
                String.valueOf(warning9Played));
    }

    public void setAlert9Played(boolean alert9Played) {
        isAlert9Played = alert9Played;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"),
                        String.valueOf(alert9Played));
    }

    /**
     * Calculate total elapsed time of the timer and store the current run duration
     *
     * @return elapsed time in millis
     */
    public long calculateTime() {
        // Reads the same DB_SYNC keys as the DB notification, so both sections show the same
        // elapsed total; a missing value counts as 0.
        String startTimeValue = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName("DB_SYNC", "START_TIME"));
        long startTime = startTimeValue != null ? Long.valueOf(startTimeValue) : 0;
        String timerTotalTimeValue = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName("DB_SYNC", "TOTAL_TIME"));
        long timerTotalTime = timerTotalTimeValue != null ? Long.valueOf(timerTotalTimeValue) : 0;
        // With no START_TIME stored, the start is 0, and the duration equals
        // System.currentTimeMillis().
        long currentDuration = System.currentTimeMillis() - startTime;
        // Writes the current run's duration to the same ELAPSED_TIME key that the DB notification
        // writes.
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName("DB_SYNC", "ELAPSED_TIME"),
                        Long.toString(currentDuration));
        // Returns stored TOTAL_TIME plus the live run, e.g. 7,200,000 + 300,000 = 7,500,000 ms.
        return timerTotalTime + currentDuration;
    }
}
