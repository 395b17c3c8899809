/*
 * Shows the "DB" driving timer in a notification: elapsed time against a 9-hour and an 11-hour
 * limit, with progress bars, enabled or disabled buttons and an over-limit alert panel. Running
 * state, start time and accumulated total come from the shared "DB_SYNC" keys, while mode flags
 * and sound-played flags live under "DB". Each updateUI reloads all of these and computes the
 * elapsed time once. It then either draws the combined 9/11 display or, when TIME9_MODE or
 * TIME11_MODE is set, hands off to runMode9 or runMode11, which each show a single-limit layout.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TimerDBNotificationUtils extends AbstractTimerNotificationUtils{

    private TimersNotificationManager notificationManager;
    private String timerId = "DB";

    private boolean time9Mode = false;
    private boolean time11Mode = false;

    private long time9;
    private long time11;

    private boolean isWarning9Played;
    private boolean isWarning11Played;

    private boolean isAlert9Played;
    private boolean isAlert11Played;

    /**
     * Kept only in memory, never stored; it records whether the previous update left the alert
     * panel shown, and the over-limit alert sounds only on an update where it is still false.
     */
    private boolean isAlertVisible;

    public TimerDBNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);
        this.notificationManager = notificationManager;
        //presets
        time9 = App.isDebug()?27*1000:9*60*60*1000;
        // Release limits are 32,400,000 and 39,600,000 ms; App.isDebug() shrinks them to 27 and 44
        // seconds.
        time11 = App.isDebug()?44*1000:11*60*60*1000;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Each setter writes to storage as well as to the field, because initTimerPreferences replaces
     * the field with the stored value on every update.
     */
    public void setWarning9Played(boolean warning9Played) {
        isWarning9Played = warning9Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"), String.valueOf(warning9Played));
    }

    public void setAlert9Played(boolean alert9Played) {
        isAlert9Played = alert9Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"), String.valueOf(alert9Played));
    }

    public void setWarning11Played(boolean warning11Played) {
        isWarning11Played = warning11Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME11_WARNING"), String.valueOf(warning11Played));
    }

    public void setAlert11Played(boolean alert11Played) {
        isAlert11Played = alert11Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME11_ALERT"),
                String.valueOf(alert11Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Running and paused state come from the shared "DB_SYNC" keys rather than timerId, which
        // TimerDBSecondModeNotificationUtils reads too, so both views agree on whether the timer
        // runs.
        isActive = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB_SYNC", "IS_PAUSED")));
        // If both mode flags are true, updateUI treats the timer as 9-hour mode, because that
        // check comes first.
        time9Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_MODE")));
        time11Mode =  Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME11_MODE")));

        // A missing flag reads as false, meaning the sound has not played yet.
        String boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_WARNING"));
        isWarning9Played = boolStr!=null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME11_WARNING"));
        isWarning11Played = boolStr!=null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_ALERT"));
        isAlert9Played = boolStr!=null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME11_ALERT"));
        isAlert11Played = boolStr!=null && Boolean.parseBoolean(boolStr);
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();

        // Only a running, unpaused timer is drawn and returns true; otherwise the whole block is
        // hidden and the method returns false.
        if (isActive && !isPaused) {

            setViewVisibility(R.id.layout_db_notification, View.VISIBLE);
            // Computed once so all branches below agree; the alert button text calls calculateTime
            // again and may therefore show a slightly later value.
            long time = calculateTime();

            // Each mode has its own total-time view, so the total goes to the one that matches the
            // active layout.
            if (time9Mode) {
                setTextViewText(R.id.text_layout_db_total_time9, formatTime(time));
            } else if (time11Mode) {
                setTextViewText(R.id.text_layout_db_total_time11, formatTime(time));
            } else {
                setTextViewText(R.id.text_layout_db_total_time, formatTime(time));
            }

            // Update notification
            if (time9Mode) {
                runMode9(time);
            } else if (time11Mode) {
                runMode11(time);
            } else {
                // Combined display: the regular 9 and 11 layouts are visible and both single-mode
                // layouts are hidden.
                setViewVisibility(R.id.db_layout_9,View.VISIBLE);
                setViewVisibility(R.id.db_layout_9_mode,View.GONE);
                setViewVisibility(R.id.db_layout_11, View.VISIBLE);
                setViewVisibility(R.id.db_layout_11_mode,View.GONE);

                // Before the 9-hour mark only the first bar moves, and both buttons stay disabled.
                // Example: at 4.5 h, Math.round(16,200,000 * 100f / 32,400,000) = 50.
                if (time < time9) {
                    setTextViewText(R.id.db_text9, formatTime(time9 - time));
                    setTextViewText(R.id.db_text11, formatTime(time11 - time));
                    setProgressBar(R.id.db_progressbar9, 100, Math.round(time * 100f / time9), false);
                    setProgressBar(R.id.db_progressbar11, 100, 0, false);
                    setViewVisibility(R.id.db_button9_enabled, View.GONE);
                    setViewVisibility(R.id.db_button9_disabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button11_enabled, View.GONE);
                    setViewVisibility(R.id.db_button11_disabled, View.VISIBLE);
                    // The warning plays once when the time left to the 9-hour mark is at most
                    // timeWarning and isInTimeBounds accepts it; the stored flag keeps it from
                    // repeating.
                    if (time9 - time <= timeWarning && !isWarning9Played && isInTimeBounds(time9 - time,timeWarning)) {
                        soundManager.playWarning();
                        setWarning9Played(true);
                    }
                    setViewVisibility(R.id.db_layout_alert, View.GONE);
                    isAlertVisible = false;
                } else if (time < time11 && time >= time9) {
                    setTextViewText(R.id.db_text9, formatTime(0));
                    setTextViewText(R.id.db_text11, formatTime(time11 - time));
                    // The intermediate-result sound plays once on crossing the 9-hour mark, gated
                    // by its stored flag.
                    if (time9 <= time && !isAlert9Played && !isPaused && isInTimeBounds(time9, time)) {
                        soundManager.playIntermediateResult();
                        setAlert9Played(true);
                    }

                    setProgressBar(R.id.db_progressbar9, 100, 100, false);
                    setProgressBar(R.id.db_progressbar11, 100, Math.round((time - time9) * 100f / (time11 - time9)), false);
                    setViewVisibility(R.id.db_button9_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button9_disabled, View.GONE);
                    setViewVisibility(R.id.db_button11_enabled, View.GONE);
                    setViewVisibility(R.id.db_button11_disabled, View.VISIBLE);
                    if (time11 - time <= timeWarning && !isWarning11Played && isInTimeBounds(time11 - time,timeWarning)) {
                        playWarning();
                        setWarning11Played(true);
                    }
                    setViewVisibility(R.id.db_layout_alert, View.GONE);
                    isAlertVisible = false;
                } else if (time >= time11) {
                    setTextViewText(R.id.db_text9, formatTime(0));
                    setTextViewText(R.id.db_text11, formatTime(0));
                    setProgressBar(R.id.db_progressbar9, 100, 100, false);
                    setProgressBar(R.id.db_progressbar11, 100, 100, false);
                    setViewVisibility(R.id.db_button9_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button9_disabled, View.GONE);
                    setViewVisibility(R.id.db_button11_enabled, View.VISIBLE);
                    setViewVisibility(R.id.db_button11_disabled, View.GONE);
                    // The alert needs both a panel that was not already shown and an unset stored
                    // flag, so it does not sound again on later updates while the panel stays up.
                    if (!isAlertVisible &&!isPaused && time11 <= time && !isAlert11Played && isInTimeBounds(time11, time)) {
                        playAlert();
                        setAlert11Played(true);
                    }
                    setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
                    isAlertVisible = true;

                    setTextViewText(R.id.db_button_alert,formatTime(calculateTime()));
                }
            }


        } else {
            setViewVisibility(R.id.layout_db_notification, View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Single-limit 9-hour view: takes the elapsed time computed by updateUI, hides the combined
     * layouts and counts down to time9. On reaching the mark it fills the bar, enables the button,
     * shows the alert panel and plays the alert once under the same gating as the combined view.
     */
    private void runMode9(long milliseconds) {
        setViewVisibility(R.id.db_layout_9,View.GONE);
        setViewVisibility(R.id.db_layout_9_mode,View.VISIBLE);
        setViewVisibility(R.id.db_layout_11, View.GONE);
        setViewVisibility(R.id.db_layout_11_mode,View.GONE);

        if (milliseconds < time9) {
            setTextViewText(R.id.db_text9_mode, formatTime(time9- milliseconds));
            setProgressBar(R.id.db_progressbar9_mode, 100, Math.round(milliseconds * 100f / time9), false);
            setViewVisibility(R.id.db_button9_mode_enabled,View.GONE);
            setViewVisibility(R.id.db_button9_mode_disabled,View.VISIBLE);
            setViewVisibility(R.id.db_layout_alert, View.GONE);
            isAlertVisible = false;
            // The warning window and the once-only flag match the combined view's 9-hour warning.
            if (time9-milliseconds <= timeWarning && !isWarning9Played && isInTimeBounds(time9-milliseconds,timeWarning)) {
                playWarning();
                setWarning9Played(true);
            }
        } else if (milliseconds >= time9) {
            setTextViewText(R.id.db_text9_mode, formatTime(0));
            setProgressBar(R.id.db_progressbar9_mode, 100, 100, false);
            setViewVisibility(R.id.db_button9_mode_enabled,View.VISIBLE);
            setViewVisibility(R.id.db_button9_mode_disabled,View.GONE);
            if (!isAlertVisible && !isPaused && time9 <= milliseconds && !isAlert9Played && isInTimeBounds(time9, milliseconds)) {
                playAlert();
                setAlert9Played(true);
            }
            setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.db_button_alert,formatTime(calculateTime()));
        }
    }

    /**
     * Mirrors runMode9, but against time11, the 11-mode views and the TIME11 warning and alert
     * flags.
     */
    private void runMode11(long milliseconds) {
        setViewVisibility(R.id.db_layout_9,View.GONE);
        setViewVisibility(R.id.db_layout_9_mode,View.GONE);
        setViewVisibility(R.id.db_layout_11, View.GONE);
        setViewVisibility(R.id.db_layout_11_mode,View.VISIBLE);

        if (milliseconds < time11) {
            setTextViewText(R.id.db_text11_mode, formatTime(time11 - milliseconds));
            setProgressBar(R.id.db_progressbar11_mode, 100, Math.round(milliseconds * 100f / time11), false);
            setViewVisibility(R.id.db_button11_mode_enabled,View.GONE);
            setViewVisibility(R.id.db_button11_mode_disabled,View.VISIBLE);
            setViewVisibility(R.id.db_layout_alert, View.GONE);
            isAlertVisible = false;
            if (time11-milliseconds <= timeWarning && !isWarning11Played && isInTimeBounds(time11-milliseconds,timeWarning)) {
                playWarning();
                setWarning11Played(true);
            }
        } else if (milliseconds >= time11) {
            setTextViewText(R.id.db_text11_mode, formatTime(0));
            setProgressBar(R.id.db_progressbar11_mode, 100, 100, false);
            setViewVisibility(R.id.db_button11_mode_enabled,View.VISIBLE);
            setViewVisibility(R.id.db_button11_mode_disabled,View.GONE);
            if (!isAlertVisible && !isPaused && time11 <= milliseconds && !isAlert11Played && isInTimeBounds(time11, milliseconds)) {
                playAlert();
                setAlert11Played(true);
            }
            setViewVisibility(R.id.db_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.db_button_alert,formatTime(calculateTime()));
        }
    }

    /**
     * Hides only the outer block; the inner layouts keep their states until the next drawn update
     * sets them again.
     */
    @Override
    public void hide() {
        setViewVisibility(R.id.layout_db_notification, View.GONE);
    }

    /**
     * Returns the stored DB_SYNC TOTAL_TIME plus (now - START_TIME), with missing values counted
     * as 0. Example: a total of 3,600,000 and a start 600,000 ms ago give 4,200,000. Every call
     * also writes the elapsed part back to DB_SYNC ELAPSED_TIME, and Long.parseLong throws
     * NumberFormatException if a stored value is not numeric.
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
