/*
 * Shows a 28-day driver card countdown in the notification, counted in days. Each updateUI reloads
 * the "DC" active, paused and sound flags from PersistantStorage and reads the stored elapsed time
 * directly. It then shows one of three stacked indicator layouts: red with a one-time warning
 * sound in the last three days, red with a one-time alert sound once the period has run out, and
 * otherwise green while running or black when stopped. Sound flags are saved as soon as they are
 * set, so each sound plays once.
 */
package com.alretia.tahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

/**
 * Utility class is responsible for all driver card functionality.
 */
public class DriverCardNotificationUtils extends AbstractTimerNotificationUtils {

    private String timerId = "DC";
    private boolean isWarningPlayed;
    private boolean isAlertPlayed;
    /**
     * 2,419,200,000 ms is 28 days and 259,200,000 ms is 3 days; debug builds use 28 and 3 seconds.
     */
    private long time28;
    private long timeWarning;

    private BroadcastReceiver broadcastReceiver;

    @SuppressWarnings("ConstantConditions")
    public DriverCardNotificationUtils(@NonNull Context context) {
        super(context);
        this.time28 = App.isDebug() ? 28_000L : 2_419_200_000L;
        this.timeWarning = App.isDebug() ? 3_000L : 259_200_000L;
    }

    public void setWarningPlayed(boolean warningPlayed) {
        isWarningPlayed = warningPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"), String.valueOf(isWarningPlayed));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        isAlertPlayed = alertPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"), String.valueOf(isAlertPlayed));
    }

    /**
     * Reads the saved value rather than computing it, so the countdown only moves when that
     * property is updated; a missing property gives 0.
     */
    private long getElapsedTime() {
        String prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        return prop != null ? Long.valueOf(prop) : 0L;
    }

    /**
     * Exactly one of the three indicator layouts is visible at a time.
     */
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

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean updateUI() {
        // init preferences
        initTimerPreferences();

        long elapsedTime = getElapsedTime();

        //  warning
        if (time28 - elapsedTime <= timeWarning && time28 - elapsedTime > 0L && isInTimeBounds(time28 - elapsedTime, timeWarning)) {
            if (!isWarningPlayed) {
                playWarning();
                setWarningPlayed(true);
            }

            setTimerText(formatTime(time28 - elapsedTime));
            setIndicatorAlert();
        }
        //  alert
        else if (elapsedTime >= time28 && isInTimeBounds(time28, elapsedTime)) {
            if (!isAlertPlayed) {
                playAlert();
                setAlertPlayed(true);
            }

            setTimerText(formatTime(0L));
            setIndicatorAlert();
        }
        //  active and paused
        else {
            if (isActive && !isPaused) {
                // For example, 10.5 days elapsed leaves 17.5 days, shown as "18".
                setTimerText(formatTime(time28 - elapsedTime));
                setIndicatorGreen();
            } else {
                // A card with no elapsed time shows blank text rather than a day count.
                setTimerText(elapsedTime == 0L ? "" : formatTime(time28 - elapsedTime));
                setIndicatorBlack();
            }
        }

        return false;
    }

    /**
     * The same text goes to all three layouts, so switching the indicator needs no rewrite.
     */
    private void setTimerText(@NonNull String line) {
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_black, line);
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_green, line);
        setTextViewText(R.id.text_view_layout_notification_expanded_driver_card_timer_red, line);
    }

    /**
     * The real time since the card's start, as for the other timers; it also saves the running
     * part as the stored elapsed time.
     * @param timerId timer identifier to make up property name
     * @return elapsed time in milliseconds
     */
    @Override
    protected long calculateTime(String timerId) {
        return super.calculateTime(timerId);
    }

    /**
     * Gets time interval in milliseconds and converts it to following string format:
     *
     * <pre>
     * {@code DD}
     * </pre>
     * where
     * DD is the day
     *
     * @param timeMs Time interval in milliseconds
     * @return Period of time in string format.
     */
    @Override
    protected String formatTime(long timeMs) {
        // Integer division keeps whole days and the added 1 counts the day in progress: 1.5 days
        // gives "2", and anything under a day gives "1".
        return Long.toString(timeMs / 86_400_000L + 1);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initTimerPreferences() {
        // The "DC" values are read after the super call, so they are the ones left in place for
        // updateUI.
        super.initTimerPreferences();

        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        String prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        isWarningPlayed = prop != null ? Boolean.valueOf(prop) : false;

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = prop != null ? Boolean.valueOf(prop) : false;
    }

    @Override
    public void hide() {

    }
}
