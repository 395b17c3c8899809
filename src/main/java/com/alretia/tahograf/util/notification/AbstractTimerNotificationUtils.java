/*
 * Shared base for timer notifications. It keeps a small and an expanded RemoteViews in step and
 * loads warning settings from PersistantStorage. It chooses between a one-shot and a looping
 * sound. It rebuilds a timer's running time from stored values. calculateTime reads the
 * START_TIME, TOTAL_TIME and ELAPSED_TIME keys for a timer id, and writes ELAPSED_TIME back while
 * the timer runs.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.alretia.tahograf.App;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;
import com.alretia.tahograf.util.SoundManager;
import com.alretia.tahograf.util.TimeUtils;

public abstract class AbstractTimerNotificationUtils implements TimerNotificationUtils {

    protected final long maxBoundTimer;

    protected long timeWarning;
    protected boolean isInfiniteAlarmEnabled;

    protected String timeFormat = App.isDebug() ? "mm:ss" : "HH:mm";

    protected Context context;

    protected SoundManager soundManager = SoundManager.getInstance();
    protected boolean isActive;
    protected boolean isPaused;
    protected RemoteViews remoteViewsSmall;
    protected RemoteViews remoteViews;

    public AbstractTimerNotificationUtils(@NonNull Context context){
        this.context = context;
        // Ten seconds in debug builds, one minute otherwise, both in milliseconds.
        this.maxBoundTimer = App.isDebug() ? 10 * 1000 : 60 * 1000;
    }

    /**
     * Both views must be set before setTextViewText, setViewVisibility or setProgressBar, because
     * each of those writes to both layouts.
     */
    public void initViews(RemoteViews remoteViewsSmall, RemoteViews remoteViews){
        this.remoteViewsSmall = remoteViewsSmall;
        this.remoteViews = remoteViews;
    }

    protected void setTextViewText(int viewId, String text){
        remoteViewsSmall.setTextViewText(viewId, text);
        remoteViews.setTextViewText(viewId, text);
    }

    protected void setViewVisibility(int viewId, int visibility){
        remoteViewsSmall.setViewVisibility(viewId, visibility);
        remoteViews.setViewVisibility(viewId, visibility);
    }

    protected void setProgressBar(int id, int max, int progress, boolean indeterminate) {
        remoteViewsSmall.setProgressBar(id, max, progress, indeterminate);
        remoteViews.setProgressBar(id, max, progress, indeterminate);
    }

    protected void initTimerPreferences(){
        initSettingsPreferences();
    }

    protected void initSettingsPreferences(){
        String preferenceValue = PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME");
        // The stored warning is in minutes and defaults to 30. For example, 30 becomes 30 * 60 *
        // 1000 = 1,800,000 ms. Debug builds ignore the setting and use 7 seconds. A non-numeric
        // stored value makes Long.valueOf throw NumberFormatException.
        timeWarning = preferenceValue != null ? Long.valueOf(preferenceValue) : 30L;
        timeWarning = App.isDebug() ? 7000L : timeWarning * 60L * 1000L;

        preferenceValue = PersistantStorage.getProperty("PREFERENCE_INFINITE_ALARM");
        // A missing value means the looping alarm is off.
        isInfiniteAlarmEnabled = preferenceValue != null ? Boolean.valueOf(preferenceValue) : false;
    }

    protected void playWarning(){
        // The looping sound plays only when the app is in the background and infinite alarm is
        // enabled. In every other case a single warning plays; playAlert follows the same rule.
        if(!ProcessUtils.isAppOnForeground(context) && isInfiniteAlarmEnabled){
            soundManager.playWarningInfinite();
        } else {
            soundManager.playWarning();
        }
    }

    protected void playAlert() {
        if(!ProcessUtils.isAppOnForeground(context) && isInfiniteAlarmEnabled){
            soundManager.playAlertInfinite();
        } else {
            soundManager.playAlert();
        }
    }

    protected String formatTime(long time){
        return TimeUtils.getFormat(time, timeFormat);
    }

    /**
     * Returns the milliseconds the timer has run. While running, that is TOTAL_TIME plus the time
     * since START_TIME, and that span is saved as ELAPSED_TIME. When stopped, it is the last saved
     * ELAPSED_TIME, or 0.
     */
    protected long calculateTime(String timerId){
        long startTime = 0L;
        long totalTime = 0L;

        String preferenceValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));

        if(preferenceValue != null){
            startTime = Long.valueOf(preferenceValue);
        }

        preferenceValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));

        if(preferenceValue != null){
            totalTime = Long.valueOf(preferenceValue);
        }

        // A missing or zero START_TIME means the timer is not running, and the stored ELAPSED_TIME
        // is returned without adding TOTAL_TIME.
        if (startTime == 0) {

            preferenceValue = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));

            return preferenceValue != null ? Long.valueOf(preferenceValue) : 0L;
        } else {
            // Example: start 1,000,000, now 1,600,000 and total 300,000 save an elapsed 600,000
            // and return 900,000.
            long elapsedTime = System.currentTimeMillis() - startTime;

            PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"), Long.toString(elapsedTime));

            return totalTime + elapsedTime;
        }
    }

    /**
     * Both arguments are ignored, so every expired time counts as in bounds.
     */
    protected boolean isInTimeBounds(long expiredTime, long maxTimeBound){
        return true;
    }


}
