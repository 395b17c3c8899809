/*
 * Renders and drives one notification section for the timer with id "WB", sounding each
 * threshold's cues at most once while its played flag stays stored as true. Each updateUI call
 * first reloads the timer's persisted state, then hides the section if the timer is inactive or
 * paused. Otherwise it shows elapsed time, countdowns and progress bars toward two limits, time24
 * and time45, through one of three paths: 24-only mode, 45-only mode, or a combined default view.
 * The played flags are written to PersistantStorage under timerId-based keys and read back on
 * every call, so stored values override the in-memory fields between calls.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

public class TimerWBNotificationUtils extends AbstractTimerNotificationUtils {

    /**
     * Prefix for every storage key this class reads or writes, and the id passed to calculateTime.
     */
    private String timerId = "WB";

    /**
     * Loaded from storage on each update; if both are true, the 24 mode wins because it is checked
     * first.
     */
    private boolean time24Mode = false;
    private boolean time45Mode = false;

    /**
     * Guards that keep each threshold's sound from repeating; reset only by writing "false" under
     * the matching key.
     */
    private boolean isWarning24Played;
    private boolean isAlert24Played;
    private boolean isWarning45Played;
    private boolean isAlert45Played;

    /**
     * Not reloaded from storage, so they carry over between updateUI calls; isAlertVisible from
     * the previous call blocks the alert sound from replaying while the alert layout is already
     * shown.
     */
    private boolean isReminderVisible;
    private boolean isAlertVisible;

    /**
     * Release values are 24 h (86400000 ms) and 45 h (162000000 ms); debug values are 24 s and 45
     * s, so one debug second stands in for one hour.
     */
    private long time24 = App.isDebug() ? 24000L : 86400000L;
    private long time45 = App.isDebug() ? 45000L : 162000000L;

    private TimersNotificationManager notificationManager;

    public TimerWBNotificationUtils(@NonNull TimersNotificationManager notificationManager, @NonNull Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Each of these setters updates the field and stores "true" or "false", so the value survives
     * the reload at the start of the next updateUI.
     */
    private void setWarning24Played(boolean isWarning24Played) {
        this.isWarning24Played = isWarning24Played;

        PersistantStorage.addProperty(
                PersistantStorage.getPropertyName(timerId, "TIME24_WARNING"),
                Boolean.toString(isWarning24Played));
    }

    private void setAlert24Played(boolean isAlert24Played) {
        this.isAlert24Played = isAlert24Played;

        PersistantStorage.addProperty(
                PersistantStorage.getPropertyName(timerId, "TIME24_ALERT"),
                Boolean.toString(isAlert24Played));
    }

    private void setWarning45Played(boolean isWarning45Played) {
        this.isWarning45Played = isWarning45Played;

        PersistantStorage.addProperty(
                PersistantStorage.getPropertyName(timerId, "TIME45_WARNING"),
                Boolean.toString(isWarning45Played));
    }

    private void setAlert45Played(boolean isAlert45Played) {
        this.isAlert45Played = isAlert45Played;

        PersistantStorage.addProperty(
                PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"),
                Boolean.toString(isAlert45Played));
    }

    /**
     * A missing key yields null, and Boolean.valueOf(null) is false, so an unset timer reads as
     * inactive, unpaused, in default mode, with no sounds played.
     */
    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        time24Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_MODE")));
        time45Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_MODE")));

        String warning24 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_WARNING"));
        isWarning24Played = (warning24 != null) && Boolean.valueOf(warning24);
        String alert24 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_ALERT"));
        isAlert24Played = (alert24 != null) && Boolean.valueOf(alert24);
        String warning45 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_WARNING"));
        isWarning45Played = (warning45 != null) && Boolean.valueOf(warning45);
        String alert45 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"));
        isAlert45Played = (alert45 != null) && Boolean.valueOf(alert45);
    }

    @Override
    public boolean updateUI() {
        // Reloading first means any flag changed in storage elsewhere takes effect on this render,
        // replacing the in-memory values.
        initTimerPreferences();
        if (!isActive || isPaused) {
            setViewVisibility(R.id.layout_wb_notification, View.GONE);

            return false;
        }

        setViewVisibility(R.id.layout_wb_notification, View.VISIBLE);

        long totalMillis = calculateTime(timerId);

        // The elapsed-time text goes to a different view per mode, matching the layout that the
        // mode branch below makes visible.
        if (time24Mode) {
            setTextViewText(R.id.text_layout_wb_total_time_24,
                    formatTime(totalMillis));
        } else if (time45Mode) {
            setTextViewText(R.id.text_layout_wb_total_time_45,
                    formatTime(totalMillis));
        } else {
            setTextViewText(R.id.text_layout_wb_total_time,
                    formatTime(totalMillis));
        }

        if (time24Mode) {
            runMode24(totalMillis);
        } else if (time45Mode) {
            runMode45(totalMillis);
        } else {

            // Default mode shows both threshold rows and hides the single-mode layouts.
            setViewVisibility(R.id.wb_layout_24, View.VISIBLE);
            setViewVisibility(R.id.wb_layout_24_mode, View.GONE);
            setViewVisibility(R.id.wb_layout_45, View.VISIBLE);
            setViewVisibility(R.id.wb_layout_45_mode, View.GONE);

            // Elapsed time falls into one of three ranges: before time24, from time24 up to
            // time45, or at or past time45.
            if (totalMillis < time24) {
                setTextViewText(R.id.wb_text24, formatTime(time24 - totalMillis));
                setTextViewText(R.id.wb_text45, formatTime(time45 - totalMillis));

                // The first bar is the share of time24 used; for example, 12 h elapsed of 24 h
                // gives round(50.0) = 50.
                setProgressBar(R.id.wb_progressbar24, 100,
                        Math.round((float) totalMillis * 100F / (float) time24), false);
                setProgressBar(R.id.wb_progressbar45, 100, 0, false);

                setViewVisibility(R.id.wb_button24_enabled, View.GONE);
                setViewVisibility(R.id.wb_button24_disabled, View.VISIBLE);

                setViewVisibility(R.id.wb_button45_enabled, View.GONE);
                setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

                // The warning sounds only when the remaining time is within timeWarning, the 24
                // warning has not yet played, and isInTimeBounds accepts the remaining time
                // against timeWarning.
                if ((time24 - totalMillis <= timeWarning) && !isWarning24Played &&
                        isInTimeBounds(time24 - totalMillis, timeWarning)) {
                    setWarning24Played(true);
                    soundManager.playWarning();
                }

                setViewVisibility(R.id.wb_layout_reminder, View.GONE);
                isReminderVisible = false;
                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;

            } else if (totalMillis < time45 && totalMillis >= time24) {
                setTextViewText(R.id.wb_text24, formatTime(0));
                setTextViewText(R.id.wb_text45, formatTime(time45 - totalMillis));

                // Crossing time24 in default mode plays the intermediate-result sound once, not
                // the full alert.
                if (!isAlert24Played && isInTimeBounds(time24, totalMillis)) {
                    setAlert24Played(true);
                    soundManager.playIntermediateResult();
                }

                setProgressBar(R.id.wb_progressbar24, 100, 100, false);
                // The second bar measures only the span between the limits; for example, 30 h
                // elapsed gives round(6 / 21 × 100) = round(28.57) = 29.
                setProgressBar(R.id.wb_progressbar45, 100,
                        Math.round((float) (totalMillis - time24) * 100F / (float) (time45 - time24)), false);

                setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button24_disabled, View.GONE);

                setViewVisibility(R.id.wb_button45_enabled, View.GONE);
                setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

                // The reminder shows the time left until time45 and is visible only in this middle
                // range.
                setViewVisibility(R.id.wb_layout_reminder, View.VISIBLE);
                isReminderVisible = true;
                setTextViewText(R.id.wb_button_reminder,
                        formatTime(time45 - totalMillis));
                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;

                if ((time45 - totalMillis <= timeWarning) && !isWarning45Played &&
                        isInTimeBounds(time45 - totalMillis, timeWarning)) {
                    setWarning45Played(true);
                    playWarning();
                }

                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;

            } else if (totalMillis >= time45) {
                setTextViewText(R.id.wb_text24, formatTime(0));
                setTextViewText(R.id.wb_text45, formatTime(0));

                setProgressBar(R.id.wb_progressbar24, 100,
                        100, false);
                setProgressBar(R.id.wb_progressbar45, 100,
                        100, false);

                setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button24_disabled, View.GONE);

                setViewVisibility(R.id.wb_button45_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button45_disabled, View.GONE);

                setViewVisibility(R.id.wb_layout_reminder, View.GONE);
                isReminderVisible = false;

                // The alert plays once: the persisted flag blocks it across reloads, and
                // isAlertVisible blocks it while the alert layout from a prior call is still
                // shown.
                if (!isAlertVisible && !isPaused && !isAlert45Played && isInTimeBounds(time45, totalMillis)) {
                    setAlert45Played(true);
                    playAlert();
                }

                setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
                isAlertVisible = true;
                // The alert text uses a fresh calculateTime result rather than totalMillis, so it
                // can be a few milliseconds later than the values above.
                setTextViewText(R.id.wb_button_alert,
                        formatTime(calculateTime(timerId)));
            }
        }

        return true;
    }

    /**
     * Shows only the 24-mode layout. Before time24 it counts down and may warn once; from time24
     * on it shows the alert layout with the elapsed time.
     */
    private void runMode24(long totalMillis) {
        setViewVisibility(R.id.wb_layout_24, View.GONE);
        setViewVisibility(R.id.wb_layout_24_mode, View.VISIBLE);
        setViewVisibility(R.id.wb_layout_45, View.GONE);
        setViewVisibility(R.id.wb_layout_45_mode, View.GONE);

        if (totalMillis < time24) {
            setTextViewText(R.id.wb_text24_mode,
                    formatTime(time24 - totalMillis));
            // Progress is relative to the full time24; for example, 6 h of 24 h gives 25.
            setProgressBar(R.id.wb_progressbar24_mode, 100,
                    Math.round((float) totalMillis * 100F / (float) time24), false);

            setViewVisibility(R.id.wb_button24_enabled, View.GONE);
            setViewVisibility(R.id.wb_button24_disabled, View.VISIBLE);

            if ((time24 - totalMillis <= timeWarning) && !isWarning24Played &&
                    isInTimeBounds(time24 - totalMillis, timeWarning)) {
                setWarning24Played(true);
                playWarning();
            }

            setViewVisibility(R.id.wb_layout_reminder, View.GONE);
            isReminderVisible = false;
            setViewVisibility(R.id.wb_layout_alert, View.GONE);
            isAlertVisible = false;
        } else {
            setTextViewText(R.id.wb_text24_mode,
                    formatTime(0));
            setProgressBar(R.id.wb_progressbar24_mode, 100,
                    100, false);

            setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
            setViewVisibility(R.id.wb_button24_disabled, View.GONE);

            // Same once-only rules as the default-mode 45 alert, but keyed to time24 and its own
            // alert flag.
            if (!isAlertVisible && !isPaused && totalMillis >= time24 && !isAlert24Played && isInTimeBounds(time24, totalMillis)) {
                setAlert24Played(true);
                playAlert();
            }

            setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.wb_button_alert,
                    formatTime(calculateTime(timerId)));
        }
    }

    /**
     * Shows only the 45-mode layout and forces its elapsed-time text visible. Before time45 it
     * counts down and may warn once; from time45 on it shows the alert layout.
     */
    private void runMode45(long totalMillis) {
        setViewVisibility(R.id.wb_layout_24, View.GONE);
        setViewVisibility(R.id.wb_layout_24_mode, View.GONE);
        setViewVisibility(R.id.wb_layout_45, View.GONE);
        setViewVisibility(R.id.wb_layout_45_mode, View.VISIBLE);
        setViewVisibility(R.id.text_layout_wb_total_time_45, View.VISIBLE);

        if (totalMillis < time45) {
            setTextViewText(R.id.wb_text45_mode,
                    formatTime(time45 - totalMillis));
            // Progress here spans the whole time45, not the part after time24; for example, 22.5 h
            // of 45 h gives 50.
            setProgressBar(R.id.wb_progressbar45_mode, 100,
                    Math.round((float) totalMillis * 100F / (float) time45), false);
            setViewVisibility(R.id.wb_button45_enabled, View.GONE);
            setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

            setViewVisibility(R.id.wb_layout_alert, View.GONE);
            isAlertVisible = false;

            if ((time45 - totalMillis <= timeWarning) && !isWarning45Played &&
                    isInTimeBounds(time45 - totalMillis, timeWarning)) {
                setWarning45Played(true);
                playWarning();
            }
        } else {
            setTextViewText(R.id.wb_text45_mode,
                    formatTime(0));
            setProgressBar(R.id.wb_progressbar45_mode, 100,
                    100, false);
            setViewVisibility(R.id.wb_button45_enabled, View.VISIBLE);
            setViewVisibility(R.id.wb_button45_disabled, View.GONE);

            // Plays the alert once, using the same guards as the 24-mode alert but with the 45
            // alert flag.
            if (!isAlertVisible && !isPaused && totalMillis >= time45 && !isAlert45Played && isInTimeBounds(time45, totalMillis)) {
                setAlert45Played(true);
                playAlert();
            }

            setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.wb_button_alert,
                    formatTime(calculateTime(timerId)));
        }
    }

    /**
     * Hides only the outer section; the played flags and stored state stay as they are, so a later
     * updateUI resumes from them.
     */
    @Override
    public void hide() {
        setViewVisibility(R.id.layout_wb_notification, View.GONE);
    }
}
