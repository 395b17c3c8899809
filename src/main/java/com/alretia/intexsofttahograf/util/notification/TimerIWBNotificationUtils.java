/*
 * Drives the "IWT" timer section of the notification. Each updateUI call reloads state from
 * PersistantStorage, takes the elapsed time from calculateTime, and shows one panel inside
 * R.id.layout_iwb_notification. Before time144 a progress bar fills and a reminder panel shows the
 * time left; within timeWarning of the limit a warning panel shows it instead. From time144 on, an
 * alert panel shows the time past it. The warning sound and the alert sound each play at most
 * once, because their played flags are written to storage before the sound and read back at the
 * start of every update.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TimerIWBNotificationUtils extends AbstractTimerNotificationUtils {

    private TimersNotificationManager notificationManager;

    /**
     * These visibility flags live only in this instance; the played flags below are overwritten
     * from storage on each update.
     */
    private boolean isWarningVisible;
    private boolean isAlertVisible;
    private boolean isReminderVisible;
    private boolean isAlert144Played;
    private boolean isWarning144Played;

    /**
     * Prefix passed to PersistantStorage.getPropertyName for every key of this timer, and the id
     * given to calculateTime.
     */
    private String timerId = "IWT";
    /**
     * The elapsed time is compared against this limit; a debug build uses the much smaller value
     * so every panel can be reached quickly.
     */
    private long time144 = App.isDebug() ? 14000 : 518400000;

    public TimerIWBNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);

        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    @Override
    public boolean updateUI() {
        // Must run first: it refreshes isActive, isPaused, the played flags and the inherited
        // settings that the branches below read.
        initTimerPreferences();

        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_iwb_notification, View.VISIBLE);
            long totalTime = calculateTime(timerId);

            setTextViewText(R.id.text_layout_iwb_total_time, formatTime(totalTime));

            if (totalTime < time144) {

                // Percentage of the limit used, e.g. debug limit 14000 and totalTime 7000 give
                // round(7000 * 100 / 14000) = 50.
                setProgressBar(R.id.iwb_progressbar144, 100, Math.round(totalTime * 100f / time144), false);

                // Warning window: the remaining time has dropped below timeWarning. The reminder
                // panel is not touched in this branch.
                if (time144 - totalTime < timeWarning) {
                    setViewVisibility(R.id.iwb_layout_alert, View.GONE);
                    isAlertVisible = false;

                    if (timeWarning >= (time144 - totalTime) && !isWarningVisible && !isWarning144Played
                            && isInTimeBounds(time144 - totalTime, timeWarning)) {
                        // The flag is stored before the sound plays, so the next update, which
                        // rereads it, does not play the warning again.
                        setWarning144Played(true);
                        playWarning();
                    }

                    setViewVisibility(R.id.iwb_layout_warning, View.VISIBLE);
                    isWarningVisible = true;
                    setTextViewText(R.id.iwb_button_reminder, formatTime(time144 - totalTime));
                } else {
                    setViewVisibility(R.id.iwb_layout_reminder, View.VISIBLE);
                    isReminderVisible = true;
                    setTextViewText(R.id.iwb_button_reminder, formatTime(time144 - totalTime));
                    setViewVisibility(R.id.iwb_layout_warning, View.GONE);
                    isWarningVisible = false;
                }

                setViewVisibility(R.id.iwb_layout_alert, View.GONE);
                isAlertVisible = false;
            } else if (totalTime >= time144) {
                setProgressBar(R.id.iwb_progressbar144, 100, 100, false);

                setViewVisibility(R.id.iwb_layout_reminder, View.GONE);
                isReminderVisible = false;

                setViewVisibility(R.id.iwb_layout_warning, View.GONE);
                isWarningVisible = false;

                if (!isAlertVisible && !isPaused && totalTime >= time144 && !isAlert144Played
                        && isInTimeBounds(time144, totalTime)) {
                    setAlert144Played(true);
                    playAlert();
                }

                setViewVisibility(R.id.iwb_layout_alert, View.VISIBLE);
                // Shows the overrun, e.g. elapsed 16000 with the debug limit 14000 shows 2000.
                setTextViewText(R.id.iwb_button_alert, formatTime(calculateTime(timerId) - time144));
                isAlertVisible = true;
            }
        } else {
            // Inactive or paused: the whole section collapses, and false reports to the caller
            // that the timer is not running.
            setViewVisibility(R.id.layout_iwb_notification, View.GONE);
            return false;
        }

        return true;
    }

    @Override
    public void hide() {
        setViewVisibility(R.id.layout_iwb_notification, View.GONE);
    }

    private void setWarning144Played(boolean isPlayed) {
        this.isWarning144Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME144_WARNING"),
                Boolean.toString(isPlayed));
    }

    private void setAlert144Played(boolean isPlayed) {
        this.isAlert144Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME144_ALERT"),
                Boolean.toString(isPlayed));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        // A missing key yields false, since Boolean.parseBoolean(null) returns false.
        isActive = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        // A played flag counts as set only when its stored value parses as true; an absent key
        // means the sound has not played.
        String prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME144_WARNING"));
        isWarning144Played = prop != null && Boolean.parseBoolean(prop);

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME144_ALERT"));
        isAlert144Played = prop != null && Boolean.parseBoolean(prop);
    }
}
