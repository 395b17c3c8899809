/*
 * Drives a 24-hour countdown in an expanded notification, with its state kept under the "TS" keys
 * of PersistantStorage. Each updateUI call first reloads the running, paused and sound-played
 * flags from storage, then works out the elapsed time and picks a state: a 30-minute or a 5-minute
 * warning window before the limit, an over-limit alert, or a plain running or idle display. Every
 * path makes exactly one of three colored layouts visible and writes the same countdown text into
 * all three. The setters store each played flag, so a sound fires at most once while its stored
 * flag stays true.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TachoshimNotificationUtils extends AbstractTimerNotificationUtils {

    private String timerId = "TS";
    private long time24;
    private long timeWarning30;
    private long timeWarning5;
    private boolean isWarning30Played;
    private boolean isWarning5Played;
    private boolean isAlertPlayed;

    public TachoshimNotificationUtils(Context context) {
        super(context);
        // In release builds the limit is 86,400,000 ms, with warnings at 1,800,000 and 300,000 ms
        // before it; App.isDebug() shrinks them to 24, 3 and 1 seconds and keeps the same order.
        time24 = App.isDebug() ? 24000 : 24 * 60 * 60 * 1000;
        timeWarning30 = App.isDebug() ? 3000 : 30 * 60 * 1000;
        timeWarning5 = App.isDebug() ? 1000 : 5 * 60 * 1000;
    }

    /**
     * Writes to storage as well as to the field, because initTimerPreferences replaces the field
     * with the stored value at the start of every update.
     */
    public void setWarning30Played(boolean warning30Played) {
        this.isWarning30Played = warning30Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING30_PLAYED"), String.valueOf(warning30Played));
    }

    public void setWarning5Played(boolean warning5Played) {
        this.isWarning5Played = warning5Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING5_PLAYED"), String.valueOf(warning5Played));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        this.isAlertPlayed = alertPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"),
                String.valueOf(alertPlayed));
    }

    /**
     * Each indicator helper shows one of the three colored layouts and hides the other two.
     */
    private void setIndicatorGreen(){
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.GONE);
    }

    private void setIndicatorBlack(){
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.GONE);
    }

    private void setIndicatorAlert(){
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_noftification_expanded_tachoshim_red, View.VISIBLE);
    }

    @Override
    public void hide() {
        //do nothing
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();
        long time;
        // A running timer gets its time from the base class; a stopped or paused one shows the
        // stored TOTAL_TIME instead, or 0 when none is stored.
        if (isActive && !isPaused) {
            time = calculateTime(timerId);
        } else {
            String timeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
            if (timeStr != null) {
                time = Long.parseLong(timeStr);
            } else {
                time = 0;
            }
        }

        // Warning window: the remaining time24 - time must lie in (0, timeWarning30] and pass
        // isInTimeBounds. Example: at 85,000,000 ms elapsed, 1,400,000 ms remain, which is under
        // 1,800,000 but over 300,000, so the 30-minute branch runs.
        if (time24 - time <= timeWarning30 && time24 - time > 0 && isInTimeBounds(time24 - time, timeWarning30)) {
            // The 5-minute window sits inside the 30-minute one and takes precedence; both show
            // red and differ only in which stored flag gates playWarning.
            if (time24 - time <= timeWarning5 && time24 - time > 0 && isInTimeBounds(time24 - time, timeWarning5)) {
                if (!isWarning5Played) {
                    playWarning();
                    setWarning5Played(true);
                }
                setTimerText(formatTime(time24 - time));
                setIndicatorAlert();
            } else {
                if (!isWarning30Played) {
                    playWarning();
                    setWarning30Played(true);
                }
                setTimerText(formatTime(time24 - time));
                setIndicatorAlert();
            }
        } else if (time >= time24 && isInTimeBounds(time24, time)) {
            if (!isAlertPlayed) {
                playAlert();
                setAlertPlayed(true);
            }
            setTimerText(formatTime(0));
            setIndicatorAlert();
        } else {
            if (isActive && !isPaused) {
                setTimerText(formatTime(time24 - time));
                setIndicatorGreen();
            } else {
                // A stored time of 0 shows empty text, so a timer that has never run displays no
                // countdown.
                setTimerText(time == 0 ? "" : formatTime(time24 - time));
                setIndicatorBlack();
            }
        }

        return false;
    }

    /**
     * The same text goes into all three layouts, so whichever indicator is visible shows the
     * current value.
     */
    private void setTimerText(String timerText) {
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_black, timerText);
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_green, timerText);
        setTextViewText(R.id.text_view_layout_notification_expanded_tachoshim_timer_red, timerText);
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.parseBoolean treats a missing property as false, so a timer with no stored state
        // reads as inactive and unpaused; absent played flags likewise mean the sound has not
        // played yet.
        isActive = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
        String boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING30_PLAYED"));
        isWarning30Played = boolStr != null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING5_PLAYED"));
        isWarning5Played = boolStr != null && Boolean.parseBoolean(boolStr);
        boolStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = boolStr != null && Boolean.parseBoolean(boolStr);
    }
}
