/*
 * Renders the working-time section of the timer notification from values kept in
 * PersistantStorage. Each updateUI call reloads the shared WT_SYNC active and paused flags, this
 * timer's mode flags and its per-limit played flags, then computes the running time. It then draws
 * one of three layouts: a 13-limit-only mode, a 15-limit-only mode, or a default view that counts
 * down to the 13 limit and then to the 15 limit. Warning and alert sounds go through private
 * setters that write the played flag back to storage, so a sound is skipped on later calls while
 * its stored flag stays true.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TimerWTNotificationUtils extends AbstractTimerNotificationUtils {

    private TimersNotificationManager notificationManager;

    /**
     * Prefixes the storage keys for the mode and played flags; the active, paused and time values
     * use the shared "WT_SYNC" prefix instead, which the 21-limit class reads too.
     */
    private String timerId = "WT";

    /**
     * updateUI tests time13Mode before time15Mode, so if both stored flags are true the 13 mode
     * wins.
     */
    private boolean time13Mode;
    private boolean time15Mode = false;
    // 13 h and 15 h limits, shortened in debug builds
    private long time13 = App.isDebug() ? 13000 : 46800000L;
    private long time15 = App.isDebug() ? 30000 : 54000000L;

    /**
     * Copies of the stored TIME13_WARNING, TIME13_ALERT, TIME15_WARNING and TIME15_ALERT flags,
     * overwritten from storage at the start of every updateUI.
     */
    private boolean isWarning13Played;
    private boolean isAlert13Played;
    private boolean isWarning15Played;
    private boolean isAlert15Played;

    /**
     * Kept only in memory, not stored; they let the warning layout be shown only when not already
     * shown and gate the alert sound check.
     */
    private boolean isAlertVisible;
    private boolean isWarningVisible;


    public TimerWTNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Each setter updates the field and stores "true" or "false", so the value survives the reload
     * done by initTimerPreferences.
     */
    private void setWarning13Played(boolean warning13Played) {
        this.isWarning13Played = warning13Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME13_WARNING"), Boolean.toString(warning13Played));
    }

    private void setAlert13Played(boolean alert13Played) {
        this.isAlert13Played = alert13Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME13_ALERT"), Boolean.toString(alert13Played));
    }

    private void setWarning15Played(boolean warning15Played) {
        this.isWarning15Played = warning15Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME15_WARNING"), Boolean.toString(warning15Played));
    }

    private void setAlert15Played(boolean alert15Played) {
        this.isAlert15Played = alert15Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME15_ALERT"), Boolean.toString(alert15Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.valueOf returns false for a missing (null) property, so absent keys mean
        // inactive, not paused and no fixed mode; the explicit null checks below give the same
        // false.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "IS_PAUSED")));
        time13Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                timerId, "TIME13_MODE")));
        time15Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                timerId, "TIME15_MODE")));
        String isPlayedString = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_WARNING"));
        this.isWarning13Played = (isPlayedString != null) ? Boolean.valueOf(isPlayedString) : false;
        isPlayedString = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_WARNING"));
        this.isWarning15Played = (isPlayedString != null) ? Boolean.valueOf(isPlayedString) : false;
        isPlayedString = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_ALERT"));
        this.isAlert13Played = (isPlayedString != null) ? Boolean.valueOf(isPlayedString) : false;
        isPlayedString = PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"));
        this.isAlert15Played = (isPlayedString != null) ? Boolean.valueOf(isPlayedString) : false;
    }

    @Override
    public boolean updateUI() {
        // Reloading on every call makes changes written to storage elsewhere take effect on the
        // next refresh.
        initTimerPreferences();
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_wt_notification, View.VISIBLE);
            long time = this.calculateTime();
            // The 15 mode writes the total to its own label; the 13 mode and the default view
            // share text_layout_wt_total_time.
            if (time15Mode) {
                setTextViewText(R.id.text_layout_wt_total_time15, formatTime(time));
            } else {
                setTextViewText(R.id.text_layout_wt_total_time, formatTime(time));
            }
            if (time13Mode) {
                runMode13(time);
            } else if (time15Mode) {
                runMode15(time);
            } else {
                setViewVisibility(R.id.wt_layout_13, View.VISIBLE);
                setViewVisibility(R.id.wt_layout_15, View.VISIBLE);
                setViewVisibility(R.id.wt_layout_13_mode, View.GONE);
                setViewVisibility(R.id.wt_layout_15_mode, View.GONE);
                // Default view has three phases: before time13, from time13 up to time15, and at
                // or past time15. With the debug limits 13000 and 30000, time 6500 shows 6.5 s
                // left to 13, the 13 bar at round(6500 × 100 / 13000) = 50 and the 15 bar at 0.
                if (time < time13) {
                    setTextViewText(R.id.wt_text13, formatTime(time13 - time));
                    setTextViewText(R.id.wt_text15, formatTime(time15 - time));
                    setProgressBar(R.id.wt_progressbar13, 100,
                            Math.round((float) time * 100 / time13), false);
                    setProgressBar(R.id.wt_progressbar15, 100, 0, false);
                    setViewVisibility(R.id.wt_button13_enabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button13_disabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_disabled, View.VISIBLE);

                    setViewVisibility(R.id.wt_layout_alert, View.GONE);
                    this.isAlertVisible = false;

                    // The warning sounds only when the remaining time is within timeWarning, it
                    // has not been played yet and isInTimeBounds agrees; the stored flag then
                    // blocks a repeat.
                    if ((time13 - time) <= this.timeWarning
                            && !this.isWarning13Played
                            && isInTimeBounds(time13 - time, this.timeWarning)) {
                        soundManager.playWarning();
                        this.setWarning13Played(true);
                    } else {
                        setViewVisibility(R.id.wt_layout_warning, View.GONE);
                        this.isWarningVisible = false;
                    }
                } else if ((time < time15) && (time >= time13)) {
                    setTextViewText(R.id.wt_text13, formatTime(0));
                    setTextViewText(R.id.wt_text15, formatTime(time15 - time));
                    // Crossing time13 plays the alert once; the stored isAlert13Played flag keeps
                    // it from repeating on later refreshes.
                    if (time13 <= time && !this.isAlert13Played && !this.isPaused
                            && isInTimeBounds(time13, time)) {
                        soundManager.playAlert();
                        this.setAlert13Played(true);
                    }
                    setProgressBar(R.id.wt_progressbar13, 100, 100, false);
                    // The 15 bar measures progress from time13, not from zero: with debug limits,
                    // time 21500 gives round(8500 × 100 / 17000) = 50.
                    setProgressBar(R.id.wt_progressbar15, 100,
                            Math.round((float) (time - time13) * 100 / (time15 - time13)),
                            false);
                    setViewVisibility(R.id.wt_button13_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button13_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_disabled, View.GONE);

                    setViewVisibility(R.id.wt_layout_alert, View.GONE);
                    this.isAlertVisible = false;

                    if ((time15 - time) <= this.timeWarning
                            && isInTimeBounds(time15 - time, this.timeWarning)) {
                        if (!this.isWarning15Played) {
                            this.playWarning();
                            this.setWarning15Played(true);
                        }
                        // The warning layout is made visible only on the transition, tracked by
                        // isWarningVisible; leaving the warning window hides it and clears the
                        // flag.
                        if (!this.isWarningVisible) {
                            setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                            this.isWarningVisible = true;
                        }
                    } else {
                        setViewVisibility(R.id.wt_layout_warning, View.GONE);
                        this.isWarningVisible = false;
                    }
                } else if (time >= time15) {
                    setTextViewText(R.id.wt_text13, formatTime(0));
                    setTextViewText(R.id.wt_text15, formatTime(0));
                    setProgressBar(R.id.wt_progressbar13, 100, 100, false);
                    setProgressBar(R.id.wt_progressbar15, 100, 100, false);
                    setViewVisibility(R.id.wt_button13_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button13_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_layout_warning, View.GONE);
                    this.isWarningVisible = false;

                    // The sound check runs only while the alert layout is not yet marked visible;
                    // once it is, later calls skip the check, and the stored isAlert15Played flag
                    // still blocks a replay.
                    if (!this.isAlertVisible && !this.isPaused && time15 <= time) {
                        if (!isAlert15Played && isInTimeBounds(time15, time)) {
                            this.playAlert();
                            this.setAlert15Played(true);
                        }
                    }
                    setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
                    this.isAlertVisible = true;
                    // The overrun label calls calculateTime again rather than reusing time, so it
                    // reflects the moment of this call.
                    setTextViewText(R.id.wt_button_alert, formatTime(this.calculateTime() - time15));
                }
            }
            return true;
        } else {
            setViewVisibility(R.id.layout_wt_notification, View.GONE);
            return false;
        }
    }

    /**
     * Shows only the 13-mode layout; before time13 it counts down and handles the warning, and at
     * or past time13 it shows the alert with the overrun since time13.
     */
    private void runMode13(long time) {
        setViewVisibility(R.id.wt_layout_13, View.GONE);
        setViewVisibility(R.id.wt_layout_15, View.GONE);
        setViewVisibility(R.id.wt_layout_13_mode, View.VISIBLE);
        setViewVisibility(R.id.wt_layout_15_mode, View.GONE);
        if (time < time13) {
            setTextViewText(R.id.wt_text13_mode, formatTime(time13 - time));
            // Progress is a share of time13: with debug limit 13000, time 3250 gives round(3250 ×
            // 100 / 13000) = 25.
            setProgressBar(R.id.wt_progressbar13_mode, 100,
                    Math.round((float) time * 100 / time13), false);
            setViewVisibility(R.id.wt_button13_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.wt_button13_mode_disabled, View.GONE);

            setViewVisibility(R.id.wt_layout_alert, View.GONE);
            this.isAlertVisible = false;

            if ((time13 - time) <= this.timeWarning
                    && isInTimeBounds(time13 - time, this.timeWarning)) {
                if (!this.isWarning13Played) {
                    this.playWarning();
                    this.setWarning13Played(true);
                }
                if (!this.isWarningVisible) {
                    setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                    this.isWarningVisible = true;
                }
            } else {
                setViewVisibility(R.id.wt_layout_warning, View.GONE);
                this.isWarningVisible = false;
            }
        } else {
            setTextViewText(R.id.wt_text13_mode, formatTime(0));
            setProgressBar(R.id.wt_progressbar13_mode, 100, 100, false);
            setViewVisibility(R.id.wt_button13_mode_enabled, View.GONE);
            setViewVisibility(R.id.wt_button13_mode_disabled, View.VISIBLE);

            setViewVisibility(R.id.wt_layout_warning, View.GONE);
            this.isWarningVisible = false;

            // Same once-only alert rule as the default view, keyed on isAlert13Played.
            if (!this.isAlertVisible && !this.isPaused && time13 <= time) {
                if (!isAlert13Played && isInTimeBounds(time13, time)) {
                    this.playAlert();
                    this.setAlert13Played(true);
                }
            }
            setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
            this.isAlertVisible = true;
            setTextViewText(R.id.wt_button_alert, formatTime(this.calculateTime() - time13));
        }
    }

    /**
     * Mirrors runMode13 with time15 as the single limit and the 15-mode layout and played flags.
     */
    private void runMode15(long time) {
        setViewVisibility(R.id.wt_layout_13, View.GONE);
        setViewVisibility(R.id.wt_layout_15, View.GONE);
        setViewVisibility(R.id.wt_layout_13_mode, View.GONE);
        setViewVisibility(R.id.wt_layout_15_mode, View.VISIBLE);
        if (time < time15) {
            setTextViewText(R.id.wt_text15_mode, formatTime(time15 - time));
            // With debug limit 30000, time 15000 gives round(15000 × 100 / 30000) = 50.
            setProgressBar(R.id.wt_progressbar15_mode, 100,
                    Math.round((float) time * 100 / time15), false);
            setViewVisibility(R.id.wt_button15_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.wt_button15_mode_disabled, View.GONE);

            setViewVisibility(R.id.wt_layout_alert, View.GONE);
            this.isAlertVisible = false;

            if ((time15 - time) <= this.timeWarning
                    && isInTimeBounds(time15 - time, this.timeWarning)) {
                if (!this.isWarning15Played) {
                    this.playWarning();
                    this.setWarning15Played(true);
                }
                if (!this.isWarningVisible) {
                    setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                    this.isWarningVisible = true;
                }
            } else {
                setViewVisibility(R.id.wt_layout_warning, View.GONE);
                this.isWarningVisible = false;
            }
        } else {
            setTextViewText(R.id.wt_text15_mode, formatTime(0));
            setProgressBar(R.id.wt_progressbar15_mode, 100, 100, false);
            setViewVisibility(R.id.wt_button15_mode_enabled, View.GONE);
            setViewVisibility(R.id.wt_button15_mode_disabled, View.VISIBLE);

            setViewVisibility(R.id.wt_layout_warning, View.GONE);
            this.isWarningVisible = false;

            if (!this.isAlertVisible && !this.isPaused && time15 <= time) {
                if (!isAlert15Played && isInTimeBounds(time15, time)) {
                    this.playAlert();
                    this.setAlert15Played(true);
                }
            }
            setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
            this.isAlertVisible = true;
            // Shows how far past time15 the timer has run, using a fresh calculateTime value.
            setTextViewText(R.id.wt_button_alert, formatTime(this.calculateTime() - time15));
        }
    }


    @Override
    public void hide() {
        try {
            setViewVisibility(R.id.layout_wt_notification, View.GONE);
        } catch (NullPointerException ex) {
            // views may not be available yet
        }
    }

    // Stored total time plus the time elapsed since the last start
    public long calculateTime() {
        // A missing START_TIME counts as 0, which makes the elapsed part equal to the current
        // epoch time; a non-numeric value makes Long.valueOf throw NumberFormatException.
        String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "START_TIME"));
        long start = (property != null) ? Long.valueOf(property) : 0;
        property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "TOTAL_TIME"));
        long total = (property != null) ? Long.valueOf(property) : 0;
        long currElapsedTime = System.currentTimeMillis() - start;
        // Stores the current elapsed part as a side effect. Example: TOTAL_TIME 3600000 and
        // START_TIME 600000 ms ago return 4200000 and store 600000.
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "ELAPSED_TIME"), Long.toString(currElapsedTime));
        return total + currElapsedTime;
    }

}
