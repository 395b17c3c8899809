/*
 * Drives the WB timer's section of a timer notification: each refresh reloads the timer's stored
 * state, measures elapsed time and shows remaining time, progress bars, button states, a reminder
 * and an alert against a 24-hour and a 45-hour limit (seconds in debug builds). State flows one
 * way, from PersistantStorage into fields through initTimerPreferences, then into views through
 * the base class's view setters. There are three display modes: a 24-only mode, a 45-only mode,
 * and a combined mode that moves through three phases as elapsed time passes each limit. Warning
 * and alert sounds are guarded by played flags that are written back to storage as they are set,
 * so each flag lets its sound fire once, even across reloads.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

/**
 * The base class supplies isActive, isPaused, timeWarning, soundManager and the view and time
 * helpers used below; updateUI does all its work per call and keeps no timer of its own, so the
 * display only advances when it is called again.
 */
public class TimerWBNotificationUtils extends AbstractTimerNotificationUtils {
    /**
     * Prefix for every stored key this class reads and writes, and the id passed to calculateTime.
     */
    private String timerId = "WB";

    /**
     * Mode switches are reloaded from storage on each refresh; if both are true, 24 mode wins
     * because updateUI tests it first.
     */
    private boolean time24Mode = false;
    private boolean time45Mode = false;
    // Debug builds count seconds instead of hours
    private long time24 = App.isDebug() ? 24 * 1000 : 24 * 1000 * 60 * 60;
    /**
     * Limits are in milliseconds: 24 * 1000 * 60 * 60 = 86,400,000 ms is 24 hours, and the debug
     * value 24 * 1000 = 24,000 ms is 24 seconds; the int products fit before widening to long, 45
     * hours being 162,000,000.
     */
    private long time45 = App.isDebug() ? 45 * 1000 : 45 * 1000 * 60 * 60;

    /**
     * Played flags stop a sound from repeating on later refreshes; each is mirrored to storage by
     * its setter and reloaded in initTimerPreferences.
     */
    private boolean isWarning24Played;
    private boolean isAlert24Played;
    private boolean isWarning45Played;
    private boolean isAlert45Played;
    /**
     * Kept only in memory; isAlertVisible also gates the alert sound so it does not replay while
     * the alert is already shown.
     */
    private boolean isAlertVisible;
    private boolean isReminderVisible;

    private TimersNotificationManager notificationManager;

    public TimerWBNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Persists at once because updateUI calls initTimerPreferences on every refresh, which
     * overwrites the field from storage; without the write the flag would fall back and the sound
     * would play again.
     */
    private void setWarning24Played(boolean isPlayed) {
        isWarning24Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME24_WARNING"), Boolean.toString(isPlayed));
    }

    private void setAlert24Played(boolean isPlayed) {
        isAlert24Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME24_ALERT"), Boolean.toString(isPlayed));
    }

    private void setWarning45Played(boolean isPlayed) {
        isWarning45Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME45_WARNING"), Boolean.toString(isPlayed));
    }

    private void setAlert45Played(boolean isPlayed) {
        isAlert45Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"), Boolean.toString(isPlayed));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // A missing key makes Boolean.valueOf(null) return false, so a timer with no stored state
        // counts as inactive and unpaused.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        time24Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_MODE")));
        time45Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_MODE")));

        // The null checks give the same false that Boolean.valueOf would return for a missing key.
        String warning24Played = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_WARNING"));
        isWarning24Played = warning24Played != null ? Boolean.valueOf(warning24Played) : false;
        String alert24Played = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_ALERT"));
        isAlert24Played = alert24Played != null ? Boolean.valueOf(alert24Played) : false;

        String warning45Played = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_WARNING"));
        isWarning45Played = warning45Played != null ? Boolean.valueOf(warning45Played) : false;
        String alert45Played = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"));
        isAlert45Played = alert45Played != null ? Boolean.valueOf(alert45Played) : false;
    }

    @Override
    public boolean updateUI() {
        // Reloads first so the fields match storage at the start of every refresh.
        initTimerPreferences();

        // Hides the whole section and returns false; every other path returns true.
        if (!isActive || isPaused) {
            setViewVisibility(R.id.layout_wb_notification, View.GONE);
            return false;
        }
        setViewVisibility(R.id.layout_wb_notification, View.VISIBLE);

        // Elapsed time goes to only one of three total-time views, chosen by the same mode order
        // as below.
        long totalTime = calculateTime(timerId);
        if (time24Mode) {
            setTextViewText(R.id.text_layout_wb_total_time_24, formatTime(totalTime));
        } else if (time45Mode) {
            setTextViewText(R.id.text_layout_wb_total_time_45, formatTime(totalTime));
        } else {
            setTextViewText(R.id.text_layout_wb_total_time, formatTime(totalTime));
        }

        if (time24Mode) {
            runMode24(totalTime);
        } else if (time45Mode) {
            runMode45(totalTime);
        } else {
            setViewVisibility(R.id.wb_layout_24, View.VISIBLE);
            setViewVisibility(R.id.wb_layout_24_mode, View.GONE);
            setViewVisibility(R.id.wb_layout_45, View.VISIBLE);
            setViewVisibility(R.id.wb_layout_45_mode, View.GONE);
            // Combined mode, phase one: before 24 h the 45 bar stays at 0, because in this mode it
            // measures only the span from 24 to 45.
            if (totalTime < time24) {
                setTextViewText(R.id.wb_text24, formatTime(time24 - totalTime));
                setTextViewText(R.id.wb_text45, formatTime(time45 - totalTime));
                // Example: 6 h of 24 h gives round(100 * 6 / 24) = 25 percent.
                setProgressBar(R.id.wb_progressbar24, 100, Math.round(100.0f * totalTime / time24), false);
                setProgressBar(R.id.wb_progressbar45, 100, 0, false);

                setViewVisibility(R.id.wb_button24_enabled, View.GONE);
                setViewVisibility(R.id.wb_button24_disabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button45_enabled, View.GONE);
                setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

                // Warns when the time left to 24 h is at or under timeWarning and isInTimeBounds
                // also agrees; the flag is set before the sound so it fires once.
                if (!isWarning24Played && ((time24 - totalTime) <= timeWarning) && isInTimeBounds(time24 - totalTime, timeWarning)) {
                    setWarning24Played(true);
                    soundManager.playWarning();
                }
                setViewVisibility(R.id.wb_layout_reminder, View.GONE);
                isReminderVisible = false;
                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;
            } else if (totalTime < time45 && totalTime >= time24) {
                setTextViewText(R.id.wb_text24, formatTime(0));
                setTextViewText(R.id.wb_text45, formatTime(time45 - totalTime));

                // The intermediate sound for crossing 24 h plays once per flag.
                if (!isAlert24Played && isInTimeBounds(time24, totalTime)) {
                    setAlert24Played(true);
                    soundManager.playIntermediateResult();
                }
                setProgressBar(R.id.wb_progressbar24, 100, 100, false);
                // Example: at 34.5 h, (34.5 - 24) / (45 - 24) = 0.5, so 50 percent.
                setProgressBar(R.id.wb_progressbar45, 100, Math.round(100.0f * (totalTime - time24) / (time45 - time24)), false);

                setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button24_disabled, View.GONE);
                setViewVisibility(R.id.wb_button45_enabled, View.GONE);
                setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

                // The reminder shows the time left until the 45 limit.
                setViewVisibility(R.id.wb_layout_reminder, View.VISIBLE);
                isReminderVisible = true;
                setTextViewText(R.id.wb_button_reminder, formatTime(time45 - totalTime));
                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;
                if (!isWarning45Played && ((time45 - totalTime) <= timeWarning) && isInTimeBounds(time45 - totalTime, timeWarning)) {
                    setWarning45Played(true);
                    playWarning();
                }
                setViewVisibility(R.id.wb_layout_alert, View.GONE);
                isAlertVisible = false;
            } else if (totalTime >= time45) {
                setTextViewText(R.id.wb_text24, formatTime(0));
                setTextViewText(R.id.wb_text45, formatTime(0));
                setProgressBar(R.id.wb_progressbar24, 100, 100, false);
                setProgressBar(R.id.wb_progressbar45, 100, 100, false);

                setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button24_disabled, View.GONE);
                setViewVisibility(R.id.wb_button45_enabled, View.VISIBLE);
                setViewVisibility(R.id.wb_button45_disabled, View.GONE);

                setViewVisibility(R.id.wb_layout_reminder, View.GONE);
                isReminderVisible = false;

                // The sound needs the alert not yet shown by this instance and the stored flag
                // unset; the alert layout itself is shown on every refresh in this phase.
                if (!isAlertVisible && !isPaused && !isAlert45Played && isInTimeBounds(time45, totalTime)) {
                    setAlert45Played(true);
                    playAlert();
                }
                setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
                isAlertVisible = true;
                // The alert button shows elapsed time from a fresh calculateTime call rather than
                // from totalTime.
                setTextViewText(R.id.wb_button_alert, formatTime(calculateTime(timerId)));
            }
        }
        return true;
    }

    /**
     * 24-only mode: hides the combined and 45 layouts, counts down to time24 on its own bar, and
     * once the limit is reached shows the alert and plays the alert sound rather than the
     * intermediate one.
     */
    private void runMode24(long totalTime) {
        setViewVisibility(R.id.wb_layout_24, View.GONE);
        setViewVisibility(R.id.wb_layout_24_mode, View.VISIBLE);
        setViewVisibility(R.id.wb_layout_45, View.GONE);
        setViewVisibility(R.id.wb_layout_45_mode, View.GONE);

        if (totalTime < time24) {
            setTextViewText(R.id.wb_text24_mode, formatTime(time24 - totalTime));
            // Same ratio as the combined view, e.g. 18 h of 24 h gives 75 percent.
            setProgressBar(R.id.wb_progressbar24_mode, 100, Math.round(100.0f * totalTime / time24), false);

            setViewVisibility(R.id.wb_button24_enabled, View.GONE);
            setViewVisibility(R.id.wb_button24_disabled, View.VISIBLE);

            if (!isWarning24Played && ((time24 - totalTime) <= timeWarning) && isInTimeBounds(time24 - totalTime, timeWarning)) {
                setWarning24Played(true);
                playWarning();
            }
            setViewVisibility(R.id.wb_layout_reminder, View.GONE);
            isReminderVisible = false;
            setViewVisibility(R.id.wb_layout_alert, View.GONE);
            isAlertVisible = false;
        } else {
            // Past the limit the countdown is pinned at zero and the bar at full.
            setTextViewText(R.id.wb_text24_mode, formatTime(0));
            setProgressBar(R.id.wb_progressbar24_mode, 100, 100, false);

            setViewVisibility(R.id.wb_button24_enabled, View.VISIBLE);
            setViewVisibility(R.id.wb_button24_disabled, View.GONE);

            // The alert sound needs the alert not yet shown by this instance and the stored 24
            // alert flag unset.
            if (!isAlertVisible && !isPaused && !isAlert24Played && totalTime >= time24 && isInTimeBounds(time24, totalTime)) {
                setAlert24Played(true);
                playAlert();
            }
            setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.wb_button_alert, formatTime(calculateTime(timerId)));
        }
    }

    /**
     * 45-only mode: like runMode24 but against time45, and it also shows the 45 total-time view
     * itself.
     */
    private void runMode45(long totalTime) {
        setViewVisibility(R.id.wb_layout_24, View.GONE);
        setViewVisibility(R.id.wb_layout_24_mode, View.GONE);
        setViewVisibility(R.id.wb_layout_45, View.GONE);
        setViewVisibility(R.id.wb_layout_45_mode, View.VISIBLE);
        setViewVisibility(R.id.text_layout_wb_total_time_45, View.VISIBLE);

        if (totalTime < time45) {
            setTextViewText(R.id.wb_text45_mode, formatTime(time45 - totalTime));
            // Here the bar measures 0 to 45 rather than 24 to 45, e.g. 22.5 h gives 50 percent.
            setProgressBar(R.id.wb_progressbar45_mode, 100, Math.round(100.0f * totalTime / time45), false);

            setViewVisibility(R.id.wb_button45_enabled, View.GONE);
            setViewVisibility(R.id.wb_button45_disabled, View.VISIBLE);

            // The alert is hidden before the warning check, so a run that restarts under the limit
            // clears an alert shown earlier.
            setViewVisibility(R.id.wb_layout_alert, View.GONE);
            isAlertVisible = false;

            if (!isWarning45Played && ((time45 - totalTime) <= timeWarning) && isInTimeBounds(time45 - totalTime, timeWarning)) {
                setWarning45Played(true);
                playWarning();
            }
        } else {
            setTextViewText(R.id.wb_text45_mode, formatTime(0));
            setProgressBar(R.id.wb_progressbar45_mode, 100, 100, false);

            setViewVisibility(R.id.wb_button45_enabled, View.VISIBLE);
            setViewVisibility(R.id.wb_button45_disabled, View.GONE);

            // The alert sound needs the alert not yet shown by this instance and the stored 45
            // alert flag unset.
            if (!isAlertVisible && !isPaused && !isAlert45Played && totalTime >= time45 && isInTimeBounds(time45, totalTime)) {
                setAlert45Played(true);
                playAlert();
            }
            setViewVisibility(R.id.wb_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.wb_button_alert, formatTime(calculateTime(timerId)));
        }
    }

    @Override
    public void hide() {
        // Hides the section without changing any flag or stored value, so the next updateUI can
        // show it again.
        setViewVisibility(R.id.layout_wb_notification, View.GONE);
    }
}
