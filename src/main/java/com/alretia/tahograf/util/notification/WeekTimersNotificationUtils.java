/*
 * Counts time toward a weekly limit and shows it in a notification row: the current week is the
 * closed total plus the elapsed time copied from the "DT" timer, and the finished week carries
 * over as last week. Each field's setter writes it to PersistantStorage under a key built from
 * timerId, and initTimerPreferences reads all of them back, so state survives new instances. A
 * local "TICK" broadcast folds DT time into the totals while the app is in the background and
 * checks the scheduled Sunday reset. When that moment passes it broadcasts "TIME_RESET", whose
 * handler zeroes the state and carries the finished week over.
 */
package com.alretia.tahograf.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;

import java.util.Calendar;

public class WeekTimersNotificationUtils extends AbstractTimerNotificationUtils {

    /**
     * Seven days in milliseconds (604,800,000); only used doubled, as the two-week gap that
     * decides whether last week is dropped.
     */
    private static final Long WEEK_TIME = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Limit the indicator counts down to: 90 h (324,000,000 ms) in release builds, 30 s in debug
     * builds so every state can be reached quickly.
     */
    private long time90;
    /**
     * Floor for last week's share in updateUI: a last week at or under this value counts as
     * exactly this value.
     */
    private long time34;
    /**
     * Only used as the fixed text shown while the current week is still empty.
     */
    private long time56;

    private String timerId;

    private boolean isWarningPlayed;
    private boolean isAlertPlayed;

    /**
     * Current-week total carried over by the last TIME_RESET, or 0 when the gap was longer than
     * two weeks.
     */
    private long timeLastWeek;
    private long timeCurrentWeek;

    private long startTime;
    /**
     * Running segment copied from the DT timer's stored elapsed time; it is added to totalTime
     * only once DT reports 0.
     */
    private long elapsedTime;
    private long totalTime;

    /**
     * Epoch milliseconds of the next scheduled reset; 0 means none is scheduled yet.
     */
    private long resetTime;

    private BroadcastReceiver broadcastReceiver;

    public WeekTimersNotificationUtils(@NonNull Context context) {
        super(context);
        timerId = "WEEK_TIMERS";
        // The release values fit in an int (90 × 3,600,000 = 324,000,000), so the int products do
        // not overflow before widening to long.
        time90 = App.isDebug() ? 30 * 1000 : 3600000 * 90;
        time34 = App.isDebug() ? 12 * 1000 : 3600000 * 34;
        time56 = App.isDebug() ? 56 * 1000 : 3600000 * 56;
        timeWarning = App.isDebug() ? 4 * 1000 : 3600000;

        initBroadcast();
    }

    /**
     * Every setter stores its value as decimal text, which initTimerPreferences parses back with
     * Long.valueOf or Boolean.valueOf.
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
        // Ignores its argument; the result is closed segments plus the running one, e.g. 12 h
        // total + 30 min elapsed = 12.5 h.
        return totalTime + elapsedTime;
    }

    public void setWarningPlayed(boolean warningPlayed) {
        isWarningPlayed = warningPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"), Boolean.toString(warningPlayed));
    }

    public void setAlertPlayed(boolean alertPlayed) {
        isAlertPlayed = alertPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"), Boolean.toString(alertPlayed));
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

    private void setIndicatorText(String text) {
        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_normal, text);
        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_warning, text);
        remoteViews.setTextViewText(R.id.textview_notification_week_timers_indicator_alert, text);
    }

    private void initBroadcast() {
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
        // Boolean.valueOf returns false for null, so a missing flag reads as false.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        String warningPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_WARNING_PLAYED"));
        isWarningPlayed = (warningPlayed != null) ? Boolean.valueOf(warningPlayed) : false;

        String alertPlayed = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ALERT_PLAYED"));
        isAlertPlayed = (alertPlayed != null) ? Boolean.valueOf(alertPlayed) : false;

        String timeLastWeekString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_LAST_WEEK"));
        // Missing values default to 0; stored text that is not a number makes Long.valueOf throw
        // NumberFormatException.
        timeLastWeek = (timeLastWeekString != null) ? Long.valueOf(timeLastWeekString) : 0;

        String timeCurrentWeekString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_CURRENT_WEEK"));
        timeCurrentWeek = (timeCurrentWeekString != null) ? Long.valueOf(timeCurrentWeekString) : 0;

        String startTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        startTime = (startTimeString != null) ? Long.valueOf(startTimeString) : 0;

        String elapsedTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = (elapsedTimeString != null) ? Long.valueOf(elapsedTimeString) : 0;

        String totalTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        totalTime = (totalTimeString != null) ? Long.valueOf(totalTimeString) : 0;

        String resetTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "WEEK_RESET_TIME"));
        resetTime = (resetTimeString != null)? Long.valueOf(resetTimeString) : 0;
    }

    private void clearProperties() {
        // Removes every stored key that begins with timerId, including the reset time, so the next
        // tick schedules a fresh Sunday reset.
        for (String property : PersistantStorage.getAll()) {
            if (!TextUtils.isEmpty(property) && property.startsWith(timerId)) {
                PersistantStorage.removeProperty(property);
            }
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean updateUI() {
        // Reloads first so values persisted by the tick and reset handlers are used instead of
        // stale fields.
        initTimerPreferences();

        if (!ProcessUtils.isAppOnForeground(context)) {
            // In the background, DT's elapsed time is taken directly; when DT reports 0 the week
            // timer's own stored elapsed time is kept instead.
            String elapsedTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DT", "ELAPSED_TIME"));
            long dtElapsedTime = (elapsedTimeString != null)? Long.valueOf(elapsedTimeString) : 0;
            if (dtElapsedTime == 0) {
                String elapsedTimeStringWeek = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
                dtElapsedTime = (elapsedTimeStringWeek != null)? Long.valueOf(elapsedTimeStringWeek): 0;
            }
            setElapsedTime(dtElapsedTime);
        }

        setTimeCurrentWeek(calculateTime(timerId));

        // A last week over time34 counts in full; otherwise time34 is used. Example: current 56 h,
        // last 20 h gives 56 + 34 = 90 h; current 50 h, last 40 h also gives 90 h.
        long actualTime = (timeLastWeek > time34)? timeCurrentWeek+timeLastWeek : timeCurrentWeek + time34;

        // Fails only when the current week is 0 and last week is at most time34, since actualTime
        // is then exactly time34.
        if (actualTime > time34) {
            long diff90 = time90 - actualTime;
            setIndicatorText(formatTime(diff90));
            // Within timeWarning of the limit (1 h in release) the warning plays once; the
            // persisted flag stops it repeating until a reset clears the flags.
            if (diff90 < timeWarning) {
                if (!isWarningPlayed) {
                    soundManager.playWarning();
                    setWarningPlayed(true);
                }
                setIndicatorWarning();
            }
            // Checked after the warning branch, so past the limit the alert view replaces the
            // warning view; the alert sound also plays only once per week.
            if (actualTime > time90) {
                if (!isAlertPlayed) {
                    soundManager.playAlert();
                    setAlertPlayed(true);
                }
                setIndicatorAlert();
            }
        } else {
            setIndicatorText(formatTime(time56));
            setIndicatorNormal();
        }


        // Always reports success.
        return true;
    }

    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.alretia.TICK": {
                    // In the background the DT timer's elapsed time is folded in here; the reset
                    // check runs on every tick either way.
                    if (!ProcessUtils.isAppOnForeground(context)) {
                        applyCurrentWeekTimerState();
                    }
                    applyLastWeekTimerState();
                    break;
                }
                case "com.alretia.TIME_RESET": {
                    if (!ProcessUtils.isAppOnForeground(context)) {
                        // Saved before resetTimers zeroes timeCurrentWeek, because it becomes last
                        // week's total.
                        long timeWeek = timeCurrentWeek;
                        resetTimers();
                        clearProperties();
                        // Reloads the just-cleared storage, so every field and flag reads as 0 or
                        // false before last week is set.
                        initTimerPreferences();
                        // EXTRA_WEEK is true when the reset fired more than two weeks late; last
                        // week then stays 0.
                        boolean isWeek = intent.getBooleanExtra("EXTRA_WEEK", false);
                        if (!isWeek) {
                            setTimeLastWeek(timeWeek);
                        }
                        updateUI();
                    }
                    break;
                }
            }
        }
    }

    private void resetTimers() {
        setTimeCurrentWeek(0);
        setTimeLastWeek(0);
        setElapsedTime(0);
        setTotalTime(0);
        setStartTime(0);
    }

    /**
     * Moves the previous segment into the total once DT reports 0, then adopts DT's elapsed time.
     * Example: total 10 h, stored elapsed 2 h, DT 0 gives total 12 h and elapsed 0; a later DT
     * value of 30 min gives elapsed 30 min with the total still 12 h.
     */
    private void applyCurrentWeekTimerState() {
        String elapsedTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = (elapsedTimeString != null)? Long.valueOf(elapsedTimeString) : 0;

        String dTTimerElapsedTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DT", "ELAPSED_TIME"));
        long dTTimerElapsedTime = (dTTimerElapsedTimeString != null)? Long.valueOf(dTTimerElapsedTimeString) : 0;

        String totalTimeString = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        long totalTimeValue = (totalTimeString != null)? Long.valueOf(totalTimeString) : 0;

        // Repeated ticks with DT at 0 add nothing more, because elapsedTime was already set to 0
        // on the first one.
        if (dTTimerElapsedTime == 0) {
            long totalTime = totalTimeValue + elapsedTime;
            setTotalTime(totalTime);
        }

        setElapsedTime(dTTimerElapsedTime);
    }

    private void applyLastWeekTimerState() {
        initResetTimeProperty();

        long resetTimeTemp = resetTime;

        // Schedule the next reset for Sunday 23:59:59
        if (resetTimeTemp == 0) {
            // Setting DAY_OF_WEEK picks the Sunday of the current week, which can lie in the past
            // depending on the locale's first day of week; milliseconds keep their current value.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            // When that Sunday has passed, the loop steps one day at a time until Sunday comes
            // round again, i.e. seven days later.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                do {
                    calendar.add(Calendar.DATE, 1);
                } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            }
            resetTimeTemp = calendar.getTimeInMillis();
            setResetTime(resetTimeTemp);
        }

        long currentTime = System.currentTimeMillis();
        boolean isWeek = false;

        // Fires once the scheduled moment is reached; a reset computed in the past by scheduling
        // would fire on the same tick.
        if (resetTimeTemp <= currentTime) {
            Intent intent = new Intent();
            intent.setAction("com.alretia.TIME_RESET");
            // Example: a reset due 15 days ago exceeds 2 × WEEK_TIME (1,209,600,000 ms), so
            // EXTRA_WEEK is true.
            if ((currentTime - resetTimeTemp) > WEEK_TIME * 2) {
                isWeek = true;
            }
            intent.putExtra("EXTRA_WEEK", isWeek);
            App.getLocalBroadcastManager().sendBroadcast(intent);
            // Cleared right after sending so that the next tick schedules the following Sunday.
            setResetTime(0L);
        }
    }

    /**
     * Reads the stored reset time instead of trusting the field, since the reset handler may have
     * cleared storage.
     */
    private void initResetTimeProperty() {
        String tempResetTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "WEEK_RESET_TIME"));
        resetTime = (tempResetTime != null)? Long.valueOf(tempResetTime) : 0;
    }
}
