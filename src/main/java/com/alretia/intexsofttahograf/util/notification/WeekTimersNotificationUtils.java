/*
 * Keeps a running weekly time total for a notification and picks which of three indicator views to
 * show and which sound to play. On each tick broadcast, when the app is in the background, it
 * folds the value stored under the DT ELAPSED_TIME key into a persisted weekly total. It then
 * checks whether the Sunday-night reset moment has passed and, if so, sends a reset broadcast that
 * this same object receives. Every field is mirrored to PersistantStorage under keys built from
 * timerId, and updateUI reloads them all before comparing against time90, so storage rather than
 * memory carries state between calls.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;

import java.util.Calendar;

public class WeekTimersNotificationUtils extends AbstractTimerNotificationUtils {

    /**
     * These flags let the warning and alert sounds play only once each. They are persisted, and
     * they go back to false only when a reset clears the stored properties.
     */
    private boolean isWarningPlayed;
    private boolean isAlertPlayed;

    /**
     * Prefix for every stored key this class reads or writes; clearProperties deletes the keys
     * that start with it.
     */
    private String timerId = "WEEK_TIMERS";

    /**
     * Last week's total and the running current-week total, in milliseconds; updateUI counts last
     * week as at least time34.
     */
    private long timeLastWeek;
    private long timeCurrentWeek;
    /**
     * Next weekly reset moment in epoch milliseconds; 0 means not scheduled, and
     * applyLastWeekTimerState then computes the coming Sunday.
     */
    private long resetTime;

    /**
     * Release values are in milliseconds; App.isDebug() substitutes much shorter durations so the
     * thresholds are reached quickly.
     */
    private long time90 = App.isDebug() ? 30000L : 324000000L;       /* 3 day 18 hrs*/
    private long time34 = App.isDebug() ? 12000L : 122400000L;       /* 1 day 10 hrs*/
    private long time56 = App.isDebug() ? 56000L : 201600000L;       /* 2 day 8 hrs*/
    /**
     * Doubled in applyLastWeekTimerState to decide whether a reset is more than two weeks overdue.
     */
    private static final Long WEEK_TIME = 604800000L;                /*1 week*/

    private long startTime;
    /**
     * elapsedTime is the open period and totalTime holds closed periods; their sum is the
     * current-week time.
     */
    private long elapsedTime;
    private long totalTime;

    private BroadcastReceiver broadcastReceiver;

    public WeekTimersNotificationUtils(Context context) {
        super(context);

        // Once less than this remains before time90, the warning indicator and sound fire; the
        // release value is one hour.
        timeWarning = App.isDebug() ? 4000 : 60 * 1000 * 60;

        // Receivers are registered here, so each instance listens for ticks and resets from
        // construction on.
        initBroadcast();
    }

    /**
     * Each setter updates the field and persists it as a string, so the next initTimerPreferences
     * call reloads the same value.
     */
    public void setTimeLastWeek(long timeLastWeek) {
        this.timeLastWeek = timeLastWeek;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME_LAST_WEEK"), Long.toString(timeLastWeek));
    }

    public void setTimeCurrentWeek(long timeCurrentWeek) {
        this.timeCurrentWeek = timeCurrentWeek;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME_CURRENT_WEEK"), Long.toString(timeCurrentWeek));
    }

    public void setResetTime(Long resetTime) {
        this.resetTime = resetTime;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "WEEK_RESET_TIME"), Long.toString(resetTime));
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"), Long.toString(startTime));
    }

    private void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"), Long.toString(elapsedTime));
    }

    private void setTotalTime(long totalTime) {
        this.totalTime = totalTime;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"), Long.toString(totalTime));
    }

    @Override
    protected long calculateTime(String timerId) {
        return totalTime + elapsedTime;
    }

    public void setWarningPlayed(boolean isWarningPlayed) {
        this.isWarningPlayed = isWarningPlayed;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"), Boolean.toString(isWarningPlayed));
    }

    public void setAlertPlayed(boolean isAlertPlayed) {
        this.isAlertPlayed = isAlertPlayed;

        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"), Boolean.toString(isAlertPlayed));
    }

    private void setIndicatorNormal() {
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_normal, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_warning, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_alert, View.GONE);
    }

    private void setIndicatorWarning() {
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_normal, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_warning, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_alert, View.GONE);
    }

    private void setIndicatorAlert() {
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_normal, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_warning, View.GONE);
        remoteViews.setViewVisibility(R.id.textview_notification_week_timers_indicator_alert, View.VISIBLE);
    }

    /**
     * All three views get the same text, so whichever one is visible shows it.
     */
    private void setIndicatorText(String text) {

        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_normal, text);
        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_warning, text);
        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_alert, text);

    }

    private void initBroadcast() {
        // Forwards to the outer onReceive so both registered actions share one dispatch.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WeekTimersNotificationUtils.this.onReceive(context, intent);
            }
        };

        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_RESET"));

        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TICK"));
    }

    @Override
    public void initTimerPreferences() {
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        String s = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        isWarningPlayed = s != null ? Boolean.valueOf(s) : false;

        String s1 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = s1 != null ? Boolean.valueOf(s1) : false;

        String s2 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_LAST_WEEK"));
        timeLastWeek = s2 != null ? Long.valueOf(s2) : 0;

        String s3 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_CURRENT_WEEK"));
        timeCurrentWeek = s3 != null ? Long.valueOf(s3) : 0;

        String s4 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        startTime = s4 != null ? Long.valueOf(s4) : 0;

        String s5 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = s5 != null ? Long.valueOf(s5) : 0;

        String s6 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        totalTime = s6 != null ? Long.valueOf(s6) : 0;

        String s7 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "WEEK_RESET_TIME"));
        resetTime = s7 != null ? Long.valueOf(s7) : 0;
    }

    /**
     * Removes every key starting with timerId, including the played flags and the reset time, so
     * the next load sees defaults.
     */
    private void clearProperties() {
        for (String key : PersistantStorage.getAll()) {
            if (!TextUtils.isEmpty(key) && key.startsWith(timerId))
                PersistantStorage.removeProperty(key);
        }
    }

    @Override
    public boolean updateUI() {
        // Reloads stored state first, because tick handling may have changed it since the last
        // call.
        initTimerPreferences();

        // In the background the value under the DT ELAPSED_TIME key is used; if that is 0, this
        // class's own stored elapsed time is kept instead of zeroing the open period.
        if (!ProcessUtils.isAppOnForeground(context)) {
            String s = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DT", "ELAPSED_TIME"));
            long dtElapsedTime = s != null ? Long.valueOf(s) : 0;

            if (dtElapsedTime == 0) {
                String s1 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
                dtElapsedTime = s1 != null ? Long.valueOf(s1) : 0;
            }

            setElapsedTime(dtElapsedTime);
        }

        setTimeCurrentWeek(calculateTime(timerId));

        // Last week counts as at least time34. With release values, 10 h this week and 20 h last
        // week give 10 + 34 = 44 h, leaving 90 − 44 = 46 h. With nothing this week and last week
        // at or below 34 h, actualTime equals time34 and the else branch runs.
        long actualTime = timeCurrentWeek + (timeLastWeek > time34 ? timeLastWeek : time34);

        if (actualTime > time34) {
            long diff90 = time90 - actualTime;
            setIndicatorText(formatTime(diff90));

            // diff90 goes negative past the limit, which keeps this branch true.
            if (diff90 < timeWarning) {
                if (!isWarningPlayed) {
                    soundManager.playWarning();
                    setWarningPlayed(true);
                }
                setIndicatorWarning();
            }

            // Checked after the warning block so the alert indicator overrides the warning one
            // when both apply.
            if (actualTime > time90) {
                if (!isAlertPlayed) {
                    soundManager.playAlert();
                    setAlertPlayed(true);
                }
                setIndicatorAlert();
            }

        } else {
            // Below the threshold the fixed time56 is shown rather than a countdown.
            setIndicatorText(formatTime(time56));
            setIndicatorNormal();
        }

        return true;
    }

    @Override
    public void hide() {
    }

    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                // In the background the open period is refreshed before the reset check; the reset
                // check runs on every tick.
                case "com.alretia.TICK":
                    if (!ProcessUtils.isAppOnForeground(context))
                        applyCurrentWeekTimerState();

                    applyLastWeekTimerState();
                    break;
                case "com.alretia.TIME_RESET":
                    // A reset only acts when the app is not in the foreground.
                    if (ProcessUtils.isAppOnForeground(context)) return;

                    // Saved before resetTimers zeroes it, so it can become last week's total.
                    long timeCurrentWeek = this.timeCurrentWeek;

                    resetTimers();

                    clearProperties();

                    initTimerPreferences();

                    final boolean isWeek = intent.getBooleanExtra("EXTRA_WEEK", false);

                    // If the reset is at most two weeks overdue, the week just ended becomes last
                    // week; otherwise last week stays at the cleared 0.
                    if (!isWeek)
                        setTimeLastWeek(timeCurrentWeek);

                    // Recomputes the indicator from the fresh state; with the played flags
                    // cleared, the sounds can play again.
                    updateUI();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes zeros to storage as well as to the fields; clearProperties then removes these keys.
     */
    private void resetTimers() {
        setTimeCurrentWeek(0);
        setTimeLastWeek(0);
        setElapsedTime(0);
        setTotalTime(0);
        setStartTime(0);
    }

    /**
     * Reads stored values rather than fields, since updateUI may have written newer ones.
     */
    private void applyCurrentWeekTimerState() {
        String s = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = s != null ? Long.valueOf(s) : 0;

        String s1 = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DT", "ELAPSED_TIME"));
        long newDtElapsed = s1 != null ? Long.valueOf(s1) : 0;

        String s2 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        long newTotalTime = s2 != null ? Long.valueOf(s2) : 0;

        // DT timer stopped: fold the last elapsed period into the weekly total
        if (newDtElapsed == 0) {
            // Example: stored elapsed 2 h, DT value now 0 and total 5 h give total 7 h and elapsed
            // 0, so later ticks add nothing more.
            newTotalTime += elapsedTime;
            setTotalTime(newTotalTime);
        }

        // While the DT value is nonzero this overwrites the previous open period rather than
        // adding to it.
        setElapsedTime(newDtElapsed);
    }

    private void applyLastWeekTimerState() {
        // Reloads the stored reset time, since the TIME_RESET handler may have cleared it.
        initResetTimeProperty();

        long resetTime = this.resetTime;

        if (resetTime == 0) {
            // next Sunday 23:59:59
            Calendar date = Calendar.getInstance();
            // Setting DAY_OF_WEEK stays within the current calendar week, so the date can land in
            // the past; the loop below then steps forward to the next Sunday.
            date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            final long selectedTime = date.getTimeInMillis();

            final long currentTime = System.currentTimeMillis();

            // Example: if today is Wednesday and the set date is last Sunday, seven one-day steps
            // reach the coming Sunday.
            if (selectedTime < currentTime) {
                do {
                    date.add(Calendar.DAY_OF_MONTH, 1);
                } while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            }

            resetTime = date.getTimeInMillis();

            setResetTime(resetTime);
        }

        final long currentTime = System.currentTimeMillis();

        if (resetTime <= currentTime) {
            // A reset more than two weeks past means the current week is not carried over to last
            // week.
            final boolean isWeek = currentTime - resetTime > WEEK_TIME * 2;

            final Intent intent = new Intent();
            intent.setAction("com.alretia.TIME_RESET");
            intent.putExtra("EXTRA_WEEK", isWeek);

            // This same object receives the broadcast. resetTime is zeroed next so the following
            // tick schedules the next Sunday instead of firing again.
            App.getLocalBroadcastManager().sendBroadcast(intent);

            setResetTime(0L);
        }

    }

    /**
     * Refreshes the field from storage; a missing key gives 0, which triggers rescheduling.
     */
    private void initResetTimeProperty() {
        String s = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "WEEK_RESET_TIME"));
        resetTime = s != null ? Long.valueOf(s) : 0;
    }
}
