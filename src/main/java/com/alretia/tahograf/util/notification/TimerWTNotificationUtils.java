/*
 * Drives the work-time ("WT") notification panel. It reads the shared WT_SYNC run state, computes
 * the accumulated working time, and fills in either a combined view of the 13- and 15-hour limits
 * or a view for a single chosen limit. Each updateUI call first reloads every flag from
 * PersistantStorage, then picks a branch by mode and elapsed time. That branch sets countdown
 * texts, progress bars, button variants and the warning and alert layouts. A warning or alert
 * sound plays once per threshold because the played flags are written back to storage as soon as
 * the sound is triggered.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * @TIME13 - 13 hours of work time
 * @TIME15 - 15 hours of work time
 */
public class TimerWTNotificationUtils extends AbstractTimerNotificationUtils {

    /**
     * Prefix for this timer's own keys (mode and played flags); run state, start and total times
     * are read from the shared "WT_SYNC" prefix instead.
     */
    private String timerId = "WT";

    private boolean time13Mode;
    private boolean time15Mode = false;

    /**
     * In debug builds the limits shrink to 13 and 30 seconds so thresholds can be reached quickly;
     * 46,800,000 ms / 3,600,000 = 13 h and 54,000,000 / 3,600,000 = 15 h.
     */
    private long time13 = App.isDebug() ? 13000 : /*13 hours*/46800000;
    private long time15 = App.isDebug() ? 30000 : /*15 hours*/54000000;

    /**
     * The four played flags are mirrored in storage by their setters, so a sound already played is
     * not repeated after a reload or with a new instance.
     */
    private boolean isWarning13Played;
    private boolean isAlert13Played;
    private boolean isWarning15Played;
    private boolean isAlert15Played;
    /**
     * Kept only in memory; they let a branch skip redundant visibility calls and gate the alert
     * sound check within one instance's lifetime.
     */
    private boolean isAlertVisible;
    private boolean isWarningVisible;

    private TimersNotificationManager notificationManager;

    public TimerWTNotificationUtils(@NonNull TimersNotificationManager notificationManager, @NonNull Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Each setter writes both the field and storage, because initTimerPreferences overwrites the
     * fields from storage at the start of every updateUI.
     */
    private void setWarning13Played(boolean warning13Played) {
        isWarning13Played = warning13Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME13_WARNING"), Boolean.toString(warning13Played));
    }

    private void setAlert13Played(boolean alert13Played) {
        isAlert13Played = alert13Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME13_ALERT"), Boolean.toString(alert13Played));
    }

    private void setWarning15Played(boolean warning15Played) {
        isWarning15Played = warning15Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME15_WARNING"), Boolean.toString(warning15Played));
    }

    private void setAlert15Played(boolean alert15Played) {
        isAlert15Played = alert15Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"), Boolean.toString(alert15Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        // Boolean.valueOf(String) yields true only for "true" (any case), so a missing key reads
        // as false: not active, not paused, no special mode.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED")));
        time13Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_MODE")));
        time15Mode = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_MODE")));

        String time13Warning = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_WARNING"));
        // A missing key falls back to false, which matches what Boolean.valueOf(null) would give
        // anyway.
        isWarning13Played = (time13Warning != null) ? Boolean.valueOf(time13Warning) : false;

        String time15Warning = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_WARNING"));
        isWarning15Played = (time15Warning != null) ? Boolean.valueOf(time15Warning) : false;

        String time13Alert = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_ALERT"));
        isAlert13Played = (time13Alert != null)  ? Boolean.valueOf(time13Alert) : false;

        String time15Alert = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"));
        isAlert15Played = (time15Alert != null) ? Boolean.valueOf(time15Alert) : false;
    }

    @Override
    public boolean updateUI() {

        // Reloads state on every tick so changes made elsewhere through storage (start, pause,
        // mode switch) take effect on the next refresh.
        initTimerPreferences();

        // Paused or inactive timers hide the whole panel and return false; true means the panel is
        // showing.
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_wt_notification, View.VISIBLE);

            long calculatedTime = calculateTime();

            // The running total goes to a separate text view in 15-hour mode, since that mode uses
            // its own layout.
            if (time15Mode) {
                setTextViewText(R.id.text_layout_wt_total_time15, formatTime(calculatedTime));
            } else {
                setTextViewText(R.id.text_layout_wt_total_time, formatTime(calculatedTime));
            }

            // time13Mode is checked first, so if both mode flags are stored as true the 13-hour
            // view wins.
            if (time13Mode) {
                runMode13(calculatedTime);
            } else if (time15Mode) {
                runMode15(calculatedTime);
            } else {
                setViewVisibility(R.id.wt_layout_13, View.VISIBLE);
                setViewVisibility(R.id.wt_layout_15, View.VISIBLE);

                setViewVisibility(R.id.wt_layout_13_mode, View.GONE);
                setViewVisibility(R.id.wt_layout_15_mode, View.GONE);

                // First stage of the combined view: below 13 h only the 13-hour bar advances, e.g.
                // 23,400,000 ms (6.5 h) gives round(23,400,000 * 100 / 46,800,000) = 50 %.
                if (calculatedTime < time13) {
                    setTextViewText(R.id.wt_text13, formatTime(time13 - calculatedTime));
                    setTextViewText(R.id.wt_text15, formatTime(time15 - calculatedTime));

                    setProgressBar(R.id.wt_progressbar13, 100, Math.round(calculatedTime * 100f / time13), false);
                    setProgressBar(R.id.wt_progressbar15, 100, 0, false);

                    setViewVisibility(R.id.wt_button13_enabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button13_disabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_layout_alert, View.GONE);
                    isAlertVisible = false;

                    // Here the warning is only sounded and its layout is not shown; once the flag
                    // is stored, later ticks take the else branch and hide wt_layout_warning.
                    if (time13 - calculatedTime <= timeWarning && !isWarning13Played
                            && isInTimeBounds(time13 - calculatedTime, timeWarning)) {
                        soundManager.playWarning();
                        setWarning13Played(true);
                    } else {
                        setViewVisibility(R.id.wt_layout_warning, View.GONE);
                        isWarningVisible = false;
                    }
                } else if (calculatedTime < time15 && calculatedTime >= time13) {

                    setTextViewText(R.id.wt_text13, formatTime(0));
                    setTextViewText(R.id.wt_text15, formatTime(time15 - calculatedTime));

                    // Plays the 13-hour alert once on entering this stage, guarded by the
                    // persisted flag and the isInTimeBounds check on the threshold against the
                    // current time.
                    if (time13 <= calculatedTime && !isAlert13Played && !isPaused) {
                        if (isInTimeBounds(time13, calculatedTime)) {
                            soundManager.playAlert();
                            setAlert13Played(true);
                        }
                    }
                    setProgressBar(R.id.wt_progressbar13, 100, 100, false);
                    // The 15-hour bar measures only the span between the limits, e.g. 14 h =
                    // 50,400,000 ms gives (50,400,000 − 46,800,000) * 100 / 7,200,000 = 50 %.
                    setProgressBar(R.id.wt_progressbar15, 100, Math.round((calculatedTime - time13) * 100f / (time15 - time13)), false);

                    setViewVisibility(R.id.wt_button13_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button13_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_disabled, View.GONE);
                    setViewVisibility(R.id.wt_layout_alert, View.GONE);
                    isAlertVisible = false;

                    // Inside the warning window the sound plays once per persisted flag, while the
                    // layout is re-shown on any tick where the in-memory flag says it is hidden.
                    if (time15 - calculatedTime <= timeWarning && isInTimeBounds(time15 - calculatedTime, timeWarning)) {
                        if (!isWarning15Played) {
                            playWarning();
                            setWarning15Played(true);
                        }
                        if (!isWarningVisible) {
                            setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                            isWarningVisible = true;
                        }
                    } else {
                        setViewVisibility(R.id.wt_layout_warning, View.GONE);
                        isWarningVisible = false;
                    }
                } else if (calculatedTime >= time15) {
                    setTextViewText(R.id.wt_text13, formatTime(0));
                    setTextViewText(R.id.wt_text15, formatTime(0));

                    setProgressBar(R.id.wt_progressbar13, 100, 100, false);
                    setProgressBar(R.id.wt_progressbar15, 100, 100, false);

                    setViewVisibility(R.id.wt_button13_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button13_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_button15_enabled, View.GONE);
                    setViewVisibility(R.id.wt_button15_disabled, View.VISIBLE);
                    setViewVisibility(R.id.wt_layout_warning, View.GONE);
                    isWarningVisible = false;

                    // isAlertVisible becomes true after the first tick in this stage, so later
                    // ticks skip the sound check; the persisted isAlert15Played also stops a
                    // replay after a reload.
                    if (!isAlertVisible && (!isPaused && time15 <= calculatedTime)) {
                        if (!isAlert15Played && isInTimeBounds(time15, calculatedTime)) {
                            playAlert();
                            setAlert15Played(true);
                        }
                    }

                    setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
                    isAlertVisible = true;
                    // Shows the overrun beyond 15 h, e.g. 15 h 20 min of work shows 20 min. It
                    // calls calculateTime again, so it reads the clock afresh and rewrites
                    // ELAPSED_TIME.
                    setTextViewText(R.id.wt_button_alert, formatTime(calculateTime() - time15));
                }
            }

            return true;
        } else {
            setViewVisibility(R.id.layout_wt_notification, View.GONE);
            return false;
        }
    }


    /**
     * Single-limit 13-hour view: it hides both combined layouts and shows only the 13-hour mode
     * layout. It then either counts down with progress and warning or shows the alert with the
     * overrun past 13 h.
     */
    private void runMode13(long calculatedTime) {
        setViewVisibility(R.id.wt_layout_13, View.GONE);
        setViewVisibility(R.id.wt_layout_15, View.GONE);

        setViewVisibility(R.id.wt_layout_13_mode, View.VISIBLE);
        setViewVisibility(R.id.wt_layout_15_mode, View.GONE);

        if (calculatedTime < time13) {
            setTextViewText(R.id.wt_text13_mode, formatTime(time13 - calculatedTime));

            // Progress is the share of 13 h worked, so it reaches 100 exactly at the threshold.
            setProgressBar(R.id.wt_progressbar13_mode, 100, Math.round(calculatedTime * 100f / time13), false);

            setViewVisibility(R.id.wt_button13_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.wt_button13_mode_disabled, View.GONE);
            setViewVisibility(R.id.wt_layout_alert, View.GONE);
            isAlertVisible = false;

            // Warning window: the remaining time must be no more than timeWarning and pass
            // isInTimeBounds. The sound is limited by the persisted flag, but the warning layout
            // stays visible throughout the window.
            if (time13 - calculatedTime <= timeWarning && isInTimeBounds(time13 - calculatedTime, timeWarning)) {
                if (!isWarning13Played) {
                    playWarning();
                    setWarning13Played(true);
                }
                if (!isWarningVisible) {
                    setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                    isWarningVisible = true;
                }
            } else {
                setViewVisibility(R.id.wt_layout_warning, View.GONE);
                isWarningVisible = false;
            }

        } else {
            setTextViewText(R.id.wt_text13_mode, formatTime(0));
            setProgressBar(R.id.wt_progressbar13_mode, 100, 100, false);

            setViewVisibility(R.id.wt_button13_mode_enabled, View.GONE);
            setViewVisibility(R.id.wt_button13_mode_disabled, View.VISIBLE);
            setViewVisibility(R.id.wt_layout_warning, View.GONE);
            isWarningVisible = false;

            // The alert sounds at most once: the first pass sets isAlertVisible, and
            // isAlert13Played persists across reloads.
            if (!isAlertVisible && (!isPaused && time13 <= calculatedTime)) {
                if (!isAlert13Played && isInTimeBounds(time13, calculatedTime)) {
                    playAlert();
                    setAlert13Played(true);
                }
            }

            setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            // Overrun past 13 h, taken from a fresh calculateTime call.
            setTextViewText(R.id.wt_button_alert, formatTime(calculateTime() - time13));
        }
    }


    /**
     * Same flow as runMode13, but for the single 15-hour limit, using the 15-hour mode views and
     * the TIME15 played flags.
     */
    private void runMode15(long calculatedTime) {
        setViewVisibility(R.id.wt_layout_13, View.GONE);
        setViewVisibility(R.id.wt_layout_15, View.GONE);

        setViewVisibility(R.id.wt_layout_13_mode, View.GONE);
        setViewVisibility(R.id.wt_layout_15_mode, View.VISIBLE);

        if (calculatedTime < time15) {
            setTextViewText(R.id.wt_text15_mode, formatTime(time15 - calculatedTime));

            // Here progress runs over the full 15 h, e.g. 7.5 h = 27,000,000 ms gives 50 %, unlike
            // the combined view, whose 15-hour bar covers only hours 13 to 15.
            setProgressBar(R.id.wt_progressbar15_mode, 100, Math.round(calculatedTime * 100f / time15), false);

            setViewVisibility(R.id.wt_button15_mode_enabled, View.VISIBLE);
            setViewVisibility(R.id.wt_button15_mode_disabled, View.GONE);
            setViewVisibility(R.id.wt_layout_alert, View.GONE);
            isAlertVisible = false;

            if (time15 - calculatedTime <= timeWarning && isInTimeBounds(time15 - calculatedTime, timeWarning)) {
                if (!isWarning15Played) {
                    playWarning();
                    setWarning15Played(true);
                }
                if (!isWarningVisible) {
                    setViewVisibility(R.id.wt_layout_warning, View.VISIBLE);
                    isWarningVisible = true;
                }
            } else {
                setViewVisibility(R.id.wt_layout_warning, View.GONE);
                isWarningVisible = false;
            }
        } else {
            setTextViewText(R.id.wt_text15_mode, formatTime(0));
            setProgressBar(R.id.wt_progressbar15_mode, 100, 100, false);

            setViewVisibility(R.id.wt_button15_mode_enabled, View.GONE);
            setViewVisibility(R.id.wt_button15_mode_disabled, View.VISIBLE);
            setViewVisibility(R.id.wt_layout_warning, View.GONE);
            isWarningVisible = false;

            // Alert sound guard, as in runMode13: once per instance via isAlertVisible and once
            // overall via the persisted isAlert15Played.
            if (!isAlertVisible && (!isPaused && time15 <= calculatedTime)) {
                if (!isAlert15Played && isInTimeBounds(time15, calculatedTime)) {
                    playAlert();
                    setAlert15Played(true);
                }
            }

            setViewVisibility(R.id.wt_layout_alert, View.VISIBLE);
            isAlertVisible = true;
            setTextViewText(R.id.wt_button_alert, formatTime(calculateTime() - time15));
        }
    }

    @Override
    public void hide() {
        // A NullPointerException thrown by setViewVisibility is caught and dropped, so hide() does
        // not pass it on to callers.
        try {
            setViewVisibility(R.id.layout_wt_notification, View.GONE);
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * Total working time in ms is the stored TOTAL_TIME plus (now − START_TIME). For example, a
     * total of 3,600,000 with a start 30 min ago gives 3,600,000 + 1,800,000 = 5,400,000. A
     * missing key counts as 0, and a non-numeric value makes Long.valueOf throw
     * NumberFormatException.
     */
    public long calculateTime() {
        String startValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "START_TIME"));
        long startTime = (startValue != null) ? Long.valueOf(startValue) : 0;

        String totalValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "TOTAL_TIME"));
        long totalTime = (totalValue != null) ? Long.valueOf(totalValue) : 0;

        long elapsedTime = System.currentTimeMillis() - startTime;
        // Every call also stores the current elapsed span under WT_SYNC ELAPSED_TIME, so it
        // changes storage as a side effect of reading the time.
        PersistantStorage.addProperty(PersistantStorage.getPropertyName("WT_SYNC", "ELAPSED_TIME"), Long.toString(elapsedTime));

        return totalTime + elapsedTime;
    }
}
