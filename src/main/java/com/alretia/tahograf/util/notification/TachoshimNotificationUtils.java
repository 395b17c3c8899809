/*
 * Drives the tachoshim timer notification by counting down to a 24-hour limit. Each updateUI call
 * first reloads the timer's state from PersistantStorage under keys prefixed with "TS". It then
 * takes the elapsed time, either computed live or read back as the stored total. From that it
 * picks one of three indicator layouts (green, black or red) and writes the same remaining-time
 * text into all three. Warning and alert sounds play at most once per stored flag, because the
 * setters persist each flag as soon as its sound has played.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * Utils for work with tachoshim timer notifications
 */
public class TachoshimNotificationUtils extends AbstractTimerNotificationUtils {
    /**
     * Prefix for every PersistantStorage key this class reads or writes, so its flags are kept
     * apart from other timers.
     */
    private String timerId = "TS";
    /**
     * Limit the countdown runs against: 24,000 ms in debug builds, otherwise 86,400,000 ms (24 h).
     */
    private long time24 = App.isDebug() ? 2 * 1000 * 12 : 1000L * 60 * 60 * 24;
    /**
     * Remaining time at or below which the first warning window starts: 3 s in debug builds,
     * otherwise 30 minutes.
     */
    private long timeWarning30 = App.isDebug() ? 1000L * 3 : 1000L * 60 * 30;
    /**
     * Remaining time at or below which the second, tighter warning window starts: 1 s in debug
     * builds, otherwise 5 minutes.
     */
    private long timeWarning5 = App.isDebug() ? 1000L : 1000L * 60 * 5;

    // flags for sounds played
    private boolean isWarning30Played;
    private boolean isWarning5Played;
    private boolean isAlertPlayed;

    public TachoshimNotificationUtils(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        //init preferences
        isActive = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        // Boolean.valueOf returns false for null or for any text other than "true", so a timer
        // with no stored state reads as inactive and not paused.
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
        // The played flags are read back on every reload, so a sound that already played is not
        // repeated by a later updateUI call or a new instance.
        String isWarning30PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_WARNING30_PLAYED"));
        isWarning30Played = isWarning30PlayedValue != null ? Boolean
                .valueOf(isWarning30PlayedValue) : false;
        String isWarning5PlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_WARNING5_PLAYED"));
        isWarning5Played = isWarning5PlayedValue != null ? Boolean
                .valueOf(isWarning5PlayedValue) : false;
        String isAlertPlayedValue = PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = isAlertPlayedValue != null ? Boolean
                .valueOf(isAlertPlayedValue) : false;
    }

    @Override
    public boolean updateUI() {
        // Reloads first so that state written to PersistantStorage since the last tick is used for
        // this pass.
        initTimerPreferences();
        long totalMillis = 0;
        //calculate elapsed tachoshim time
        if (isActive && !isPaused) {
            // A running timer's time is computed live; a stopped or paused one shows its frozen
            // TOTAL_TIME, or 0 if none was stored.
            totalMillis = calculateTime(timerId);
        } else {
            String totalTimePropertyValue = PersistantStorage.getProperty(
                    PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
            totalMillis = totalTimePropertyValue != null ? Long.valueOf(totalTimePropertyValue)
                    : 0;
        }

        // Remaining time is time24 minus totalMillis; for example, 23 h 40 min elapsed leaves
        // 1,200,000 ms, which falls inside the 30-minute window but outside the 5-minute one. If
        // isInTimeBounds rejects the value, control falls through to the later branches.
        if (time24 - totalMillis <= timeWarning30 && time24 - totalMillis > 0
                && isInTimeBounds(time24 - totalMillis, timeWarning30)) {
            // The nested 5-minute test is checked first, so inside the last 5 minutes only the
            // 5-minute flag is consulted.
            if (time24 - totalMillis <= timeWarning5 && time24 - totalMillis > 0
                    && isInTimeBounds(time24 - totalMillis, timeWarning5)) {
                // The 5-minute and 30-minute flags are separate, so each warning can sound once.
                if (!isWarning5Played) {
                    playWarning();
                    setWarning5Played(true);
                }
                //show time remaining until 24 hours left
                setTimerText(formatTime(time24 - totalMillis));
                //indicator color RED
                setIndicatorAlert();
            } else {
                if (!isWarning30Played) {
                    playWarning();
                    setWarning30Played(true);
                }
                //show time remaining until 24 hours left
                setTimerText(formatTime(time24 - totalMillis));
                //indicator color RED
                setIndicatorAlert();
            }
        } else if (totalMillis >= time24 && isInTimeBounds(time24, totalMillis)) {
            //indicator color RED
            if (!isAlertPlayed) {
                playAlert();
                setAlertPlayed(true);
            }
            // Past the limit the text is pinned to zero rather than showing a negative remainder.
            setTimerText(formatTime(0));
            setIndicatorAlert();
        } else {
            // Reached when more than the warning window remains, or when a bound check above
            // failed; only a running timer gets the green indicator.
            if (isActive && !isPaused) {
                //show time remaining until 24 hours left
                setTimerText(formatTime(time24 - totalMillis));
                //set green indicator
                setIndicatorGreen();
            } else {
                //show remaining time, or nothing if the timer has no time
                setTimerText(totalMillis == 0 ? "" : formatTime(time24 - totalMillis));
                //set black indicator
                setIndicatorBlack();
            }
        }
        // Always returns false, whatever branch ran.
        return false;
    }

    /**
     * Updates the field and persists it in the same call, so initTimerPreferences on the next tick
     * reads back the new value.
     */
    public void setWarning30Played(boolean warning30Played) {
        isWarning30Played = warning30Played;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING30_PLAYED"),
                        String.valueOf(warning30Played));
    }

    public void setWarning5Played(boolean warning5Played) {
        isWarning5Played = warning5Played;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING5_PLAYED"),
                        String.valueOf(warning5Played));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        isAlertPlayed = alertPlayed;
        PersistantStorage
                .addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"),
                        String.valueOf(alertPlayed));
    }

    /**
     * Each indicator helper makes exactly one of the three coloured layouts visible and hides the
     * other two.
     */
    private void setIndicatorGreen() {
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.GONE);
    }

    private void setIndicatorBlack() {
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.GONE);
    }

    private void setIndicatorAlert() {
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.VISIBLE);
    }

    /**
     * The same text goes to all three coloured text views, so whichever layout is visible shows
     * the current value.
     */
    private void setTimerText(@NonNull String text) {
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_black, text);
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_green, text);
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_red, text);
    }

    @Override
    public void hide() {

    }
}
