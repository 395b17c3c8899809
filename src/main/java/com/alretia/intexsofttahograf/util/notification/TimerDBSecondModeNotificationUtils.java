/*
 * Shows a second, 9-hour-only view of the same driving timer. Its sound flags are kept under
 * "DB9", but running state, start time and total are read from the shared "DB_SYNC" keys. Each
 * updateUI reloads that state and computes the elapsed time once. It then either counts down to
 * the 9-hour mark with a progress bar and a one-time warning, or, past the mark, fills the bar,
 * enables the button, shows the alert panel and plays the alert once. Because the flags live under
 * "DB9", these sounds are tracked separately from the "DB" view's.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TimerDBSecondModeNotificationUtils extends AbstractTimerNotificationUtils{

    private TimersNotificationManager notificationManager;
    private String timerId = "DB9";

    private long time9;

    private boolean isWarning9Played;

    private boolean isAlert9Played;

    /**
     * Kept only in memory; the alert sounds only on an update where the panel was not already
     * shown.
     */
    private boolean isAlertVisible;

    public TimerDBSecondModeNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);
        this.notificationManager = notificationManager;
        //presets
        time9 = App.isDebug()?27*1000:9*60*60*1000;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Stores the flag as well, because initTimerPreferences reloads it from storage on every
     * update.
     */
    public void setWarning9Played(boolean warning9Played) {
        isWarning9Played = warning9Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"), String.valueOf(warning9Played));
    }

    public void setAlert9Played(boolean alert9Played) {
        isAlert9Played = alert9Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"), String.valueOf(alert9Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // These are the same shared keys TimerDBNotificationUtils reads, so both views see the
        // timer start, pause and stop together.
        isActive = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "IS_PAUSED")));

        String boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"));
        isWarning9Played = boolStr!=null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"));
        isAlert9Played = boolStr!=null && Boolean.parseBoolean(boolStr);
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();

        // A stopped or paused timer hides the block and returns false; a drawn update returns
        // true.
        if (isActive && !isPaused) {

            setViewVisibility(R.id.layout_db_second_mode_notification, View.VISIBLE);
            long time = calculateTime();

            setTextViewText(R.id.text_layout_db_second_mode_total_time, formatTime(time));

            // Update notification
            if (time < time9) {
                setTextViewText(R.id.db_second_mode_text9, formatTime(time9 - time));
                // Example: at 2.25 h of 9 h, Math.round(8,100,000 * 100f / 32,400,000) = 25.
                setProgressBar(R.id.db_second_mode_progressbar9, 100, Math.round(time * 100f / time9), false);
                setViewVisibility(R.id.db_second_mode_button9_enabled, View.GONE);
                setViewVisibility(R.id.db_second_mode_button9_disabled, View.VISIBLE);

                // Plays once when the time left is at most timeWarning and isInTimeBounds accepts
                // it, after which the stored flag blocks repeats.
                if (time9 - time <= timeWarning && !isWarning9Played && isInTimeBounds(time9 - time,timeWarning)) {
                    playWarning();
                    setWarning9Played(true);
                }
                setViewVisibility(R.id.db_second_mode_layout_alert, View.GONE);
                isAlertVisible = false;

            } else if (time >= time9) {
                setTextViewText(R.id.db_second_mode_text9, formatTime(0));
                setProgressBar(R.id.db_second_mode_progressbar9, 100, 100, false);
                setViewVisibility(R.id.db_second_mode_button9_enabled, View.VISIBLE);
                setViewVisibility(R.id.db_second_mode_button9_disabled, View.GONE);
                // The alert needs an unset stored flag and a panel that was not already shown.
                if (!isAlertVisible && !isPaused && time9 <= time && !isAlert9Played && isInTimeBounds(time9, time)) {
                    playAlert();
                    setAlert9Played(true);
                }
                setViewVisibility(R.id.db_second_mode_layout_alert, View.VISIBLE);
                isAlertVisible = true;
                // A fresh calculateTime call fills the button and also writes ELAPSED_TIME again.
                setTextViewText(R.id.db_second_mode_button_alert,formatTime(calculateTime()));
            }

        } else {
            setViewVisibility(R.id.layout_db_second_mode_notification, View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public void hide() {
        setViewVisibility(R.id.layout_db_second_mode_notification, View.GONE);
    }

    /**
     * Same computation as TimerDBNotificationUtils.calculateTime: the stored total plus the time
     * since the stored start, with missing values as 0, and the elapsed part written back to
     * DB_SYNC ELAPSED_TIME.
     */
    public long calculateTime() {
        String alarmStartTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "START_TIME"));
        long alarmStartTime = 0;
        if (alarmStartTimeStr != null) {
            alarmStartTime = Long.parseLong(alarmStartTimeStr);
        }
        String totalTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "TOTAL_TIME"));
        long totalTime = 0;
        if (totalTimeStr != null) {
            totalTime = Long.parseLong(totalTimeStr);
        }
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - alarmStartTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName("DB_SYNC", "ELAPSED_TIME"), Long.toString(elapsedTime));
        return totalTime + elapsedTime;
    }
}
