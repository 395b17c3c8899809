/*
 * Base for timer notifications: holds a small and a full RemoteViews and applies each text,
 * visibility and progress update to both. It picks a one-shot or a repeating sound and reads timer
 * settings and elapsed times from PersistantStorage. initViews must run before any view setter,
 * because the setters use both fields without null checks. Durations are in milliseconds, with
 * shorter values when App.isDebug() is true.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.widget.RemoteViews;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;
import com.alretia.intexsofttahograf.util.SoundManager;
import com.alretia.intexsofttahograf.util.TimeUtils;

public abstract class AbstractTimerNotificationUtils implements TimerNotificationUtils {

    protected Context context;
    protected String timeFormat = App.isDebug() ? "mm:ss" : "HH:mm";
    protected SoundManager soundManager = SoundManager.getInstance();

    protected final long maxBoundTimer;
    protected long timeWarning;
    protected boolean isActive;
    protected boolean isPaused;
    protected boolean isInfiniteAlarmEnabled;

    protected RemoteViews remoteViewsSmall;
    protected RemoteViews remoteViews;

    public AbstractTimerNotificationUtils(Context context) {
        this.context = context;
        // One minute in milliseconds, or ten seconds in debug builds.
        maxBoundTimer = (App.isDebug() ? 10 : 60) * 1000;
    }

    @Override
    public void initViews(RemoteViews remoteViewsSmall, RemoteViews remoteViews) {
        this.remoteViewsSmall = remoteViewsSmall;
        this.remoteViews = remoteViews;
    }

    protected void setTextViewText(int viewId, String text) {
        remoteViewsSmall.setTextViewText(viewId, text);
        remoteViews.setTextViewText(viewId, text);
    }

    protected void setViewVisibility(int viewId, int visibility) {
        remoteViewsSmall.setViewVisibility(viewId, visibility);
        remoteViews.setViewVisibility(viewId, visibility);
    }

    protected void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        remoteViewsSmall.setProgressBar(viewId, max, progress, indeterminate);
        remoteViews.setProgressBar(viewId, max, progress, indeterminate);
    }

    protected void playWarning() {
        // The repeating sound is used only when the app is in the background and the
        // infinite-alarm preference is on; otherwise the sound plays once.
        if (!ProcessUtils.isAppOnForeground(context) && isInfiniteAlarmEnabled) {
            soundManager.playWarningInfinite();
        } else {
            soundManager.playWarning();
        }
    }

    protected void playDBWarning() {
        if (!ProcessUtils.isAppOnForeground(context) && isInfiniteAlarmEnabled) {
            soundManager.playWarningInfinite();
        } else {
            soundManager.playDBWarning();
        }
    }

    protected void playAlert() {
        if (!ProcessUtils.isAppOnForeground(context) && isInfiniteAlarmEnabled) {
            soundManager.playAlertInfinite();
        } else {
            soundManager.playAlert();
        }
    }

    protected void initTimerPreferences() {
        initSettingsPreferences();
    }

    protected void initSettingsPreferences() {
        String timeWarningFromStorage = PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME");
        // A missing value or a stored 1 falls back to 30 minutes; non-numeric text throws
        // NumberFormatException.
        timeWarning = (timeWarningFromStorage != null && Long.parseLong(timeWarningFromStorage) != 1L) ? Long.parseLong(timeWarningFromStorage) : 30L;
        // Minutes become milliseconds: a stored 15 gives 15 * 60 * 1000 = 900000. Debug builds use
        // 7 seconds whatever is stored.
        timeWarning = (App.isDebug() ? 7 : timeWarning * 60) * 1000;
        String isInfiniteAlarmEnabledFromStorage = PersistantStorage.getProperty("PREFERENCE_INFINITE_ALARM");
        isInfiniteAlarmEnabled = isInfiniteAlarmEnabledFromStorage != null && Boolean.parseBoolean(isInfiniteAlarmEnabledFromStorage);
    }

    protected String formatTime(long millis) {
        return TimeUtils.getFormat(millis, timeFormat);
    }

    /**
     * Total elapsed milliseconds for a timer, read from keys built with timerId; missing values
     * count as 0.
     */
    protected long calculateTime(String timerId) {
        String startTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        long startTime = startTimeStr != null ? Long.parseLong(startTimeStr) : 0;
        String totalTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        long totalTime = totalTimeStr != null ? Long.parseLong(totalTimeStr) : 0;
        // A zero or missing start time means the timer is not running. The stored ELAPSED_TIME is
        // then returned as it is, without adding TOTAL_TIME.
        if (startTime == 0) {
            String elapsedTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
            return elapsedTime != null ? Long.valueOf(elapsedTime) : 0;
        }
        // Example: TOTAL_TIME 60000 and a start 5000 ms ago return 65000, and ELAPSED_TIME is
        // overwritten with 5000, this run alone.
        long runningTime = System.currentTimeMillis() - startTime;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"), Long.toString(runningTime));
        return totalTime + runningTime;
    }

    /**
     * Ignores both arguments and reports every value as within bounds; subclasses can override it.
     */
    protected boolean isInTimeBounds(long elapsedTime, long timeBounds) {
        return true;
    }
}
