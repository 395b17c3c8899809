/*
 * Shows a day countdown for the driver card in the notification. Each updateUI call reloads the
 * card's stored flags, reads its stored elapsed time and compares it with a 28-day period,
 * switching between a green, black and red indicator. Within the last 3 days a warning sound plays
 * once, and after the period an alert sound plays once; both are guarded by flags persisted under
 * the "DC" id.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class DriverCardNotificationUtils extends AbstractTimerNotificationUtils {
    private String timerId;
    private long time28;
    private long timeWarning;
    private boolean isWarningPlayed;
    private boolean isAlertPlayed;
    private BroadcastReceiver broadcastReceiver;

    public DriverCardNotificationUtils(Context context) {
        super(context);
        timerId = "DC";
        // 2,419,200,000 ms is 28 days and 259,200,000 ms is 3 days; debug builds use 28 and 3
        // seconds. The timeWarning field declared in this class hides any inherited field of that
        // name.
        time28 = App.isDebug() ? 28_000L : 2_419_200_000L;
        timeWarning = App.isDebug() ? 3000L : 259_200_000L;
    }

    public void setWarningPlayed(boolean warningPlayed) {
        isWarningPlayed = warningPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"), String.valueOf(warningPlayed));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        isAlertPlayed = alertPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"), String.valueOf(alertPlayed));
    }

    /**
     * A missing property gives 0, which leaves the text blank when the card timer is not running.
     */
    private long getElapsedTime() {
        String time = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        return time != null ?  Long.valueOf(time) : 0;
    }

    private void setIndicatorGreen() {
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_green, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_red, View.GONE);
    }

    private void setIndicatorBlack() {
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_black, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_red, View.GONE);
    }

    private void setIndicatorAlert() {
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_black, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_green, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_notification_expanded_driver_card_red, View.VISIBLE);
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();
        long elapsedTime = getElapsedTime();

        // Warning band: more than 0 and at most 3 days left. For example, 26 days elapsed leaves 2
        // days, which formatTime shows as "3". The red indicator is used here as well.
        if (time28 - elapsedTime <= timeWarning && time28 - elapsedTime > 0
                && isInTimeBounds(time28 - elapsedTime, timeWarning)) {

            if (!isWarningPlayed) {
                playWarning();
                setWarningPlayed(true);
            }
            setTimerText(formatTime(time28 - elapsedTime));
            setIndicatorAlert();

        } else if (elapsedTime >= time28 && isInTimeBounds(time28, elapsedTime)) {

            if (!isAlertPlayed) {
                playAlert();
                setAlertPlayed(true);
            }
            setTimerText(formatTime(0));
            setIndicatorAlert();

        } else {
            if (isActive && !isPaused) {
                setTimerText(formatTime(time28 - elapsedTime));
                setIndicatorGreen();
            } else {
                // When the timer is not running, a zero elapsed time leaves the text empty instead
                // of showing the full period.
                setTimerText(elapsedTime == 0 ? "" : formatTime(time28 - elapsedTime));
                setIndicatorBlack();
            }
        }
        return false;
    }

    /**
     * All three indicator layouts get the same text, so whichever one is visible shows it.
     */
    private void setTimerText(String text) {
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_black, text);
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_green, text);
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_red, text);
    }

    @Override
    protected long calculateTime(String timerId) {
        // The real time since the card's start, as for the other timers; it also stores the
        // running part as ELAPSED_TIME.
        return super.calculateTime(timerId);
    }

    @Override
    protected String formatTime(long remainingTime) {
        // Integer division by a day, plus one. 216,000,000 ms (2.5 days) gives 2 + 1 = "3", and
        // exactly 172,800,000 ms (2 days) also gives "3".
        return Long.toString(remainingTime / 86_400_000L + 1);
    }

    @Override
    protected void initTimerPreferences() {
        // The superclass load runs first. The card's own sound flags and its IS_ACTIVE and
        // IS_PAUSED flags are then read from the "DC" keys, and missing sound flags default to
        // false.
        super.initTimerPreferences();
        String isWarningPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        String isAlertPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        this.isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        this.isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
        this.isWarningPlayed = isWarningPlayed != null ? Boolean.valueOf(isWarningPlayed) : false;
        this.isAlertPlayed = isAlertPlayed != null ? Boolean.valueOf(isAlertPlayed) : false;
    }

    @Override
    public void hide() {

    }
}
