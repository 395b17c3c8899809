/*
 * Renders the DB timer notification for three modes: a combined 9-/11-hour view, a 9-hour-only
 * view and an 11-hour-only view. The running state and elapsed time are read from the shared
 * "DB_SYNC" keys, while the mode and sound-played flags live under this class's "DB" keys.
 * updateUI reloads that state, computes elapsed time with calculateTime, and then either fills the
 * combined view itself or delegates to runMode9 or runMode11. Each threshold sound plays once per
 * persisted flag, and updateUI reports whether the notification section is shown.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * Utils for work with DB timer notifications
 */
public class TimerDBNotificationUtils extends AbstractTimerNotificationUtils {
    /**
     * Prefix for the mode and sound flags; active, paused, start and total time use the "DB_SYNC"
     * prefix instead.
     */
    private String timerId = "DB";
    // notification sounds playing flags
    private boolean isWarning9Played;
    private boolean isAlert9Played;
    private boolean isWarning11Played;
    private boolean isAlert11Played;
    private boolean isAlertVisible;
    /**
     * When both mode flags are stored as true, the 9-hour mode wins, because updateUI tests it
     * first.
     */
    private boolean time9Mode = false;
    private boolean time11Mode = false;

    /**
     * Thresholds are 27 s and 44 s in debug builds, otherwise 9 h (32,400,000 ms) and 11 h
     * (39,600,000 ms).
     */
    private long time9 = App.isDebug() ? 1000L * 27 : 1000L * 60 * 60 * 9;
    private long time11 = App.isDebug() ? 1000L * 44 : 1000L * 60 * 60 * 11;

    private TimersNotificationManager notificationManager;

    public TimerDBNotificationUtils(@NonNull TimersNotificationManager notificationManager,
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
        // Missing mode flags parse as false, which selects the combined view.
        time9Mode = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME9_MODE")));
        time11Mode = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME11_MODE")));
        // A missing played flag defaults to false, so that sound is still eligible to play.
        String isWarning9PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"));
        isWarning9Played = isWarning9PlayedValue != null ? Boolean
                .valueOf(isWarning9PlayedValue) : false;
        String isWarning11PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME11_WARNING"));
        isWarning11Played = isWarning11PlayedValue != null ? Boolean
                .valueOf(isWarning11PlayedValue) : false;
        String isAlert9PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"));
        isAlert9Played = isAlert9PlayedValue != null ? Boolean
                .valueOf(isAlert9PlayedValue) : false;
        String isAlert11PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "TIME11_ALERT"));
        isAlert11Played = isAlert11PlayedValue != null ? Boolean
                .valueOf(isAlert11PlayedValue) : false;
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();
        // Only a running, unpaused timer is drawn; otherwise the whole section is hidden.
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_db_notification, View.VISIBLE);
            // Computed once here and passed to the mode renderers, so every branch of this pass
            // uses the same elapsed value.
            long totalMillis = calculateTime();
            if (time9Mode) {
                // The total is written to the text view belonging to the active mode.
                setTextViewText(R.id.text_layout_db_total_time9, formatTime(totalMillis));
            } else if (time11Mode) {
                setTextViewText(R.id.text_layout_db_total_time11, formatTime(totalMillis));
            } else {
                setTextViewText(R.id.text_layout_db_total_time, formatTime(totalMillis));
            }

            if (time9Mode) {
                runMode9(totalMillis);
            } else if (time11Mode) {
                runMode11(totalMillis);
            } else {
                // The combined view shows both the 9-hour and 11-hour rows and hides the
                // single-mode rows.
                setViewVisibility(R.id.db_layout_9, View.VISIBLE);
                setViewVisibility(R.id.db_layout_9_mode, View.GONE);
                setViewVisibility(R.id.db_layout_11, View.VISIBLE);
                setViewVisibility(R.id.db_layout_11_mode, View.GONE);
                // Before 9 h, both countdowns run from the same elapsed value, e.g. 4.5 h elapsed
                // shows 4.5 h left to 9 and 6.5 h left to 11.
                if (totalMillis < time9) {
                    setTextViewText(R.id.db_text9, formatTime(time9 - totalMillis));
                    setTextViewText(R.id.db_text11, formatTime(time11 - totalMillis));
                    // Percent of the 9-hour span used: 4.5 h elapsed gives round(100 × 16,200,000
                    // / 32,400,000) = 50.
                    setProgressBar(R.id.db_progressbar9, 100, Math
                            .round(100 * totalMillis / ((float) time9)), false);
                    // The multiplier is 0, so the 11-hour bar always reads 0 until 9 h has passed.
                    setProgressBar(R.id.db_progressbar11, 100, Math
                            .round(100 * 0 / ((float) time11)), false);
                    setViewVisibility(R.id.db_button9_enabled, View.GONE);
                    setViewVisibility(R.id.db_button9_disabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button11_enabled, View.GONE);
                    setViewVisibility(R.id.db_button11_disabled, View.VISIBLE);

                    // The 9-hour warning fires once, when the remaining time to 9 h drops to
                    // timeWarning or below and isInTimeBounds accepts it.
                    if (time9 - totalMillis <= timeWarning && !isWarning9Played
                            && isInTimeBounds(time9 - totalMillis, timeWarning)) {
                        //play warning sound
                        soundManager.playWarning();
                        setWarning9Played(true);
                    }

                    // isAlertVisible lives only in memory; it records whether the alert panel was
                    // shown on the previous pass of this instance.
                    setViewVisibility(R.id.db_layout_alert, View.GONE);
                    isAlertVisible = false;
                } else if (totalMillis < time11 && totalMillis >= time9) {
                    setTextViewText(R.id.db_text9, formatTime(0));
                    setTextViewText(R.id.db_text11, formatTime(time11 - totalMillis));
                    // The intermediate sound marks crossing the 9-hour point and is guarded by its
                    // own persisted flag.
                    if (time9 <= totalMillis && !isAlert9Played && !isPaused
                            && isInTimeBounds(time9, totalMillis)) {
                        //play intermediate result sound
                        soundManager.playIntermediateResult();
                        setAlert9Played(true);
                    }
                    setProgressBar(R.id.db_progressbar9, 100, 100, false);
                    // The 11-hour bar measures only the span between 9 and 11 h: 10 h elapsed
                    // gives round(100 × 3,600,000 / 7,200,000) = 50.
                    setProgressBar(R.id.db_progressbar11, 100, Math
                            .round(100 * (totalMillis - time9) / ((float) (time11 - time9))), false);
                    // The 9-hour button becomes enabled once 9 h is reached; the 11-hour button
                    // stays disabled.
                    setViewVisibility(R.id.db_button9_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button9_disabled, View.GONE);
                    setViewVisibility(R.id.db_button11_enabled, View.GONE);
                    setViewVisibility(R.id.db_button11_disabled, View.VISIBLE);

                    // The 11-hour warning uses the same rule as the 9-hour one, but with its own
                    // flag.
                    if (time11 - totalMillis <= timeWarning && !isWarning11Played
                            && isInTimeBounds(time11 - totalMillis, timeWarning)) {
                        //play warning sound
                        playWarning();
                        setWarning11Played(true);
                    }
                    setViewVisibility(R.id.db_layout_alert, View.GONE);
                    isAlertVisible = false;
                } else if (totalMillis >= time11) {
                    // Past 11 h, both countdowns show zero, both bars are full and both buttons
                    // are enabled.
                    setTextViewText(R.id.db_text9, formatTime(0));
                    setTextViewText(R.id.db_text11, formatTime(0));
                    setProgressBar(R.id.db_progressbar9, 100, 100, false);
                    setProgressBar(R.id.db_progressbar11, 100, 100, false);
                    setViewVisibility(R.id.db_button9_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button9_disabled, View.GONE);
                    setViewVisibility(R.id.db_button11_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button11_disabled, View.GONE);
                    // Requiring the alert panel to have been hidden on the previous pass means the
                    // sound can only start on the pass where the panel first appears.
                    if (!isAlertVisible && !isPaused && time11 <= totalMillis && !isAlert11Played
                            && isInTimeBounds(time11, totalMillis)) {
                        //play alert sound
                        playAlert();
                        setAlert11Played(true);
                    }
                    setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
                    isAlertVisible = true;
                    // calculateTime runs a second time here, so the panel shows a fresh elapsed
                    // value and ELAPSED_TIME is stored again.
                    setTextViewText(R.id.db_button_alert, formatTime(calculateTime()));
                }
            }
            // Returns true whenever the section is visible, whatever mode was drawn.
            return true;
        } else {
            setViewVisibility(R.id.layout_db_notification, View.GONE);
            return false;
        }
    }

    /**
     * 9-hour-only mode: shows only the 9-mode row, counts down to 9 h and raises the alert panel
     * once 9 h is reached.
     */
    private void runMode9(long totalMillis) {
        setViewVisibility(R.id.db_layout_9, View.GONE);
        setViewVisibility(R.id.db_layout_9_mode, View.VISIBLE);
        setViewVisibility(R.id.db_layout_11, View.GONE);
        setViewVisibility(R.id.db_layout_11_mode, View.GONE);
        // Example: 6 h elapsed shows 3 h left with a bar at round(100 × 21,600,000 / 32,400,000) =
        // 67.
        if (totalMillis < time9) {
            setTextViewText(R.id.db_text9_mode, formatTime(time9 - totalMillis));
            setProgressBar(R.id.db_progressbar9_mode, 100, Math
                    .round(100 * totalMillis / ((float) time9)), false);
            setViewVisibility(R.id.db_button9_mode_enabled, View.GONE);
            setViewVisibility(R.id.db_button9_mode_disabled, View.VISIBLE);
            setViewVisibility(R.id.db_layout_alert, View.GONE);
            isAlertVisible = false;
            if (time9 - totalMillis <= timeWarning && !isWarning9Played
                    && isInTimeBounds(time9 - totalMillis, timeWarning)) {
                //play warning sound
                playWarning();
                setWarning9Played(true);
            }
        } else {
            // At or past 9 h, the text is pinned to zero, the bar is full and the button is
            // enabled.
            setTextViewText(R.id.db_text9_mode, formatTime(0));
            setProgressBar(R.id.db_progressbar9_mode, 100, 100, false);
            setViewVisibility(R.id.db_button9_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.db_button9_mode_disabled, View.GONE);

            // The alert plays only if the panel was not visible on the previous pass and the
            // 9-hour alert flag is still unset.
            if (!isAlertVisible && !isPaused && time9 <= totalMillis && !isAlert9Played
                    && isInTimeBounds(time9, totalMillis)) {
                //play alert sound
                playAlert();
                setAlert9Played(true);
            }
            setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            // The alert panel shows the live elapsed total, not the zeroed countdown.
            setTextViewText(R.id.db_button_alert, formatTime(calculateTime()));
        }
    }

    /**
     * 11-hour-only mode mirrors runMode9 but uses time11, its own views and the 11-hour flags.
     */
    private void runMode11(long totalMillis) {
        setViewVisibility(R.id.db_layout_9, View.GONE);
        setViewVisibility(R.id.db_layout_9_mode, View.GONE);
        setViewVisibility(R.id.db_layout_11, View.GONE);
        setViewVisibility(R.id.db_layout_11_mode, View.VISIBLE);
        if (totalMillis < time11) {
            setTextViewText(R.id.db_text11_mode, formatTime(time11 - totalMillis));
            // Example: 5.5 h elapsed gives round(100 × 19,800,000 / 39,600,000) = 50.
            setProgressBar(R.id.db_progressbar11_mode, 100, Math
                    .round(100 * totalMillis / ((float) time11)), false);
            setViewVisibility(R.id.db_button11_mode_enabled, View.GONE);
            setViewVisibility(R.id.db_button11_mode_disabled, View.VISIBLE);
            setViewVisibility(R.id.db_layout_alert, View.GONE);
            isAlertVisible = false;
            if (time11 - totalMillis <= timeWarning && !isWarning11Played
                    && isInTimeBounds(time11 - totalMillis, timeWarning)) {
                //play warning sound
                playWarning();
                setWarning11Played(true);
            }
        } else {
            setTextViewText(R.id.db_text11_mode, formatTime(0));
            setProgressBar(R.id.db_progressbar11_mode, 100, 100, false);
            setViewVisibility(R.id.db_button11_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.db_button11_mode_disabled, View.GONE);
            // The same once-only gating as runMode9, checked against the 11-hour alert flag.
            if (!isAlertVisible && !isPaused && time11 <= totalMillis && !isAlert11Played
                    && isInTimeBounds(time11, totalMillis)) {
                //play alert sound
                playAlert();
                setAlert11Played(true);
            }
            setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.db_button_alert, formatTime(calculateTime()));
        }
    }

    @Override
    public void hide() {
        // Hides only the DB section of the notification; stored state is left untouched.
        setViewVisibility(R.id.layout_db_notification, View.GONE);
    }

    /**
     * Each flag setter updates the field and writes its persisted copy together, so the next
     * reload keeps the once-only behaviour.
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

    public void setWarning11Played(boolean warning11Played) {
        isWarning11Played = warning11Played;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "TIME11_WARNING"),
                        String.valueOf(warning11Played));
    }

    public void setAlert11Played(boolean alert11Played) {
        isAlert11Played = alert11Played;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "TIME11_ALERT"),
                        String.valueOf(alert11Played));
    }

    /**
     * Calculate total elapsed time of the timer and store the current run duration
     *
     * @return elapsed time in millis
     */
    public long calculateTime() {
        // Elapsed time is the stored TOTAL_TIME from earlier runs plus the time since START_TIME;
        // a missing value counts as 0, and a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        String startTimeValue = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName("DB_SYNC", "START_TIME"));
        long startTime = startTimeValue != null ? Long.valueOf(startTimeValue) : 0;
        String timerTotalTimeValue = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName("DB_SYNC", "TOTAL_TIME"));
        long timerTotalTime = timerTotalTimeValue != null ? Long.valueOf(timerTotalTimeValue) : 0;
        // If START_TIME is absent, startTime is 0, and the current duration becomes the whole of
        // System.currentTimeMillis().
        long currentDuration = System.currentTimeMillis() - startTime;
        // Every call overwrites ELAPSED_TIME with the current run's duration, not with the
        // returned total.
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName("DB_SYNC", "ELAPSED_TIME"),
                        Long.toString(currentDuration));
        // Example: TOTAL_TIME 3,600,000 and a start 10 minutes ago give 3,600,000 + 600,000 =
        // 4,200,000 ms.
        return timerTotalTime + currentDuration;
    }

}
