/*
 * Base timer whose state is a start time, the time elapsed since that start, and an accumulated
 * total, each stored in PersistantStorage under keys built from timerId. setActive resets the
 * timer and starts it when it is active. setPaused folds elapsed into total and restarts the
 * clock. The TICK broadcast recomputes elapsed and calls updateUI. initTimerPreferences restores
 * state and settings from storage, and subclasses override updateUI and getTimerButton to display
 * it.
 */
package com.alretia.tahograf.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.alretia.tahograf.App;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.TimeUtils;

public abstract class TimerFragment extends BroadcastFragment {
    public static final String TIME_FORMAT_HOURS_MINUTES = "HH:mm";
    public static final String TIME_FORMAT_MINUTES_SECONDS = "mm:ss";

    /**
     * Boxed, so the value is null until loaded; isActive() and isPaused() read null as false.
     */
    protected Boolean isActive;
    protected Boolean isPaused;
    protected boolean isInfiniteAlarmEnabled;

    protected long startTime;
    protected long elapsedTime;
    protected long totalTime;
    protected long endTime;
    /**
     * Holds PREFERENCE_WARNING_EXPIRE_TIME as stored, with 30 as the default; subclasses may
     * rescale it.
     */
    protected long timeWarning;

    protected String timerId;
    /**
     * Debug builds show minutes and seconds, other builds hours and minutes.
     */
    protected String timeFormat = App.isDebug() ? TIME_FORMAT_MINUTES_SECONDS : TIME_FORMAT_HOURS_MINUTES;

    protected void setTimerId(String timerId) {
        this.timerId = timerId;
    }

    protected boolean isActive() {
        return isActive == null ? false : isActive;
    }

    protected void setActive(Boolean isActive) {
        this.isActive = isActive;
        // setPaused(false) folds the old elapsed time into the total and stamps a start, and the
        // next three lines zero all of it; only an active timer then gets a fresh start.
        setPaused(false);
        setStartTime(0L);
        setElapsedTime(0L);
        setTotalTime(0L);
        if (this.isActive) {
            setStartTime(System.currentTimeMillis());
        }
        addProperty(new String[]{timerId, "IS_ACTIVE"}, this.isActive.booleanValue());
    }

    protected boolean isPaused() {
        return isPaused == null ? false : isPaused;
    }

    protected void setPaused(Boolean isPaused) {
        this.isPaused = isPaused;
        // Folding elapsed into total keeps calculateTime unchanged across a pause or a resume.
        setTotalTime(totalTime + elapsedTime);
        setElapsedTime(0L);

        if (!this.isPaused) {
            setStartTime(System.currentTimeMillis());
        }

        if (getTimerButton() != null) {
            // The button shows as selected only while the timer runs, that is, active and not
            // paused.
            getTimerButton().setSelected(isActive && !this.isPaused);
        }
        addProperty(new String[]{timerId, "IS_PAUSED"}, this.isPaused.booleanValue());
    }


    protected long getStartTime() {
        return startTime;
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
        addProperty(new String[]{timerId, "START_TIME"}, startTime);
    }

    protected long getElapsedTime() {
        return elapsedTime;
    }

    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        addProperty(new String[]{timerId, "ELAPSED_TIME"}, elapsedTime);
    }

    protected long getTotalTime() {
        return totalTime;
    }

    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        addProperty(new String[]{timerId, "TOTAL_TIME"}, totalTime);
    }

    protected long getEndTime() {
        return endTime;
    }

    protected void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    protected long calculateTime() {
        // The shown time is the total from earlier runs plus the current run, e.g. 60000 + 5000 =
        // 65000 ms.
        return totalTime + elapsedTime;
    }

    protected void onRestTimerActive(boolean isActive) {
        // Tells local listeners whether a rest timer is active, passing the flag as an extra with
        // the same name as the action.
        Intent intent = new Intent();
        intent.setAction("BROADCAST_ACTION_REST_TIMER_ACTIVE");
        intent.putExtra("BROADCAST_ACTION_REST_TIMER_ACTIVE", isActive);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if (!this.isAdded()) {
            return;
        }

        // Both flags are re-read from storage on each broadcast; a missing value parses as false.
        String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE"));
        String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"));
        this.isActive = Boolean.valueOf(isActive);
        this.isPaused = Boolean.valueOf(isPaused);

        if (intent.getAction().equals("com.alretia.TICK")) {
            if (this.isActive == null || this.isPaused == null) {
                return;
            }

            if (this.isActive && !this.isPaused) {
                // startTime comes from memory and is not re-read here, so elapsed is measured from
                // this fragment's own last start.
                setElapsedTime(System.currentTimeMillis() - startTime);
                updateUI();
            }
        }
    }

    /**
     * Does nothing by default; subclasses redraw their views here.
     */
    protected void updateUI() {

    }

    protected void addProperty(String[] str, boolean value) {
        // Values are stored as text, and the readers parse them back with Boolean.valueOf or
        // Long.valueOf.
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(str), Boolean.toString(value));
    }

    protected void addProperty(String[] str, long value) {
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(str), Long.toString(value));
    }

    protected void addProperty(String[] str, int value) {
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(str), Integer.toString(value));
    }

    protected void initTimerPreferences() {
        String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE"));
        String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"));
        this.isActive = Boolean.valueOf(isActive);
        this.isPaused = Boolean.valueOf(isPaused);
        if (getTimerButton() != null) {
            getTimerButton().setSelected(this.isActive && !this.isPaused);
        }
        String startTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        // Any time that is missing from storage defaults to 0.
        this.startTime = startTime != null ? Long.valueOf(startTime) : 0L;
        String elapsedTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        this.elapsedTime = elapsedTime != null ? Long.valueOf(elapsedTime) : 0L;
        String totalTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        this.totalTime = totalTime != null ? Long.valueOf(totalTime) : 0L;
        initSettingsPreferences();
    }

    protected void initSettingsPreferences() {
        String timeWarning = PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME");
        // Defaults to 30 when unset; DebugTimerFragment.onResume later turns the value into
        // milliseconds.
        this.timeWarning = timeWarning != null ? Long.valueOf(timeWarning) : 30L;
        String infiniteAlarm = PersistantStorage.getProperty("PREFERENCE_INFINITE_ALARM");
        isInfiniteAlarmEnabled = infiniteAlarm != null ? Boolean.valueOf(infiniteAlarm) : false;
    }

    protected void clearProperties() {
        for (String property : PersistantStorage.getAll()) {
            if (TextUtils.isEmpty(property)) {
                continue;
            }
            // Every stored name that starts with timerId is removed, flags and times alike.
            if (property.startsWith(timerId)) {
                PersistantStorage.removeProperty(property);
            }
        }
    }

    protected ImageButton getTimerButton() {
        // Returns null by default, meaning there is no button; each caller checks for null before
        // selecting it.
        return null;
    }

    protected String formatTime(long timeInMilis) {
        return TimeUtils.getFormat(timeInMilis, timeFormat);
    }

    // two times count as equal when they are less than a second apart
    protected boolean isEqualsTimeMillis(long date1, long date2) {
        // e.g. 5000 and 5999 are equal because 5000 + 999 reaches 5999, while 5000 and 6000 are
        // not.
        return date1 == date2 || (date1 < date2 && date1 + 999 >= date2) || (date1 > date2 && date1 - 999 <= date2);
    }
}
