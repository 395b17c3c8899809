package com.alretia.intexsofttahograf.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.TimeUtils;

/**
 * Timer state lives both in these fields and in PersistantStorage, under keys built from timerId.
 * Each setter writes its value through to storage.
 */
public abstract class TimerFragment extends BroadcastFragment {

    /**
     * Format Strings.
     */
    public static final String TIME_FORMAT_MINUTES_SECONDS = "mm:ss";
    public static final String TIME_FORMAT_HOURS_MINUTES = "HH:mm";

    /**
     * Timer ID.
     */
    protected String timerId;

    /**
     * Time when timer is start to work.
     */
    protected long startTime;

    /**
     * Time of timer working.
     */
    protected long elapsedTime;

    /**
     * Total Running Time.
     */
    protected long totalTime;

    /**
     * End time of working.
     */
    protected long endTime;

    /**
     * Warning time.
     */
    protected long timeWarning;

    /**
     * If Timer Active.
     */
    protected Boolean isActive;

    /**
     * If Timer Paused
     */
    protected Boolean isPaused;

    /**
     * If Infinite Alarm Enabled.
     */
    protected boolean isInfiniteAlarmEnabled;

    /**
     * Format Time.
     */
    protected String timeFormat = App.isDebug() ? TIME_FORMAT_MINUTES_SECONDS : TIME_FORMAT_HOURS_MINUTES;

    /**
     * Setter for timerId property.
     *
     * @param timerId String
     */
    protected void setTimerId(String timerId) {
        this.timerId = timerId;
    }

    /**
     * Getter the isActive property.
     *
     * @return boolean
     */
    protected boolean isActive() {
        // Null-safe, unlike direct use of the field.
        return isActive != null && isActive;
    }

    /**
     * Setter for isActive property.
     *
     * @param active Boolean
     */
    protected void setActive(Boolean active) {
        this.isActive = active;
        // setPaused(false) runs before the counters are zeroed, so starting or stopping discards
        // all accumulated time.
        setPaused(false);

        setStartTime(0);
        setElapsedTime(0);
        setTotalTime(0);

        // Unboxes active, so a null argument throws NullPointerException.
        if (isActive) {
            setStartTime(System.currentTimeMillis());
        }

        addProperty(new String[] {timerId, "IS_ACTIVE"}, isActive);
    }

    /**
     * Getter for isPaused property.
     *
     * @return boolean
     */
    protected boolean isPaused() {
        return isPaused != null && isPaused;
    }

    /**
     * Setter for isPaused property.
     *
     * @param paused Boolean
     */
    protected void setPaused(Boolean paused) {
        this.isPaused = paused;
        // Pausing or resuming folds the elapsed time into the total. Total 5 min with elapsed 2
        // min becomes total 7 min, elapsed 0. Resuming restarts startTime so elapsed counts from
        // now.
        setTotalTime(totalTime + elapsedTime);
        setElapsedTime(0);

        if (!isPaused) {
            setStartTime(System.currentTimeMillis());
        }

        if (getTimerButton() != null) {
            // The button is selected only while the timer is active and not paused.
            getTimerButton().setSelected(isActive && !isPaused);
        }

        addProperty(new String[] {timerId, "IS_PAUSED"}, isPaused);
    }

    /**
     * Getter for startTime property.
     *
     * @return long
     */
    protected long getStartTime() {
        return startTime;
    }

    /**
     * Setter for startTime property.
     *
     * @param startTime long
     */
    protected void setStartTime(long startTime) {
        this.startTime = startTime;

        addProperty(new String[] {timerId, "START_TIME"}, startTime);
    }

    /**
     * Getter for elapsedTime property.
     *
     * @return long
     */
    protected long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Setter for elapsedTime property.
     *
     * @param elapsedTime long
     */
    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;

        addProperty(new String[] {timerId, "ELAPSED_TIME"}, elapsedTime);
    }

    /**
     * Getter for totalTime property.
     *
     * @return long
     */
    protected long getTotalTime() {
        return totalTime;
    }

    /**
     * Setter for totalTime property.
     *
     * @param totalTime long
     */
    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;

        addProperty(new String[] {timerId, "TOTAL_TIME"}, totalTime);
    }

    /**
     * Getter for endTime property.
     *
     * @return long
     */
    protected long getEndTime() {
        return endTime;
    }

    /**
     * Setter for endTime property.
     *
     * @param endTime long
     */
    protected void setEndTime(long endTime) {
        // Unlike the other times, endTime is not written to storage.
        this.endTime = endTime;
    }

    protected long calculateTime() {
        // Running time is the total from earlier runs plus the current stretch.
        return totalTime + elapsedTime;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if (!isAdded()) {
            return;
        }

        // State is re-read from storage on each broadcast, so another fragment's changes to the
        // same timerId take effect here.
        final String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE"));
        final String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED"));

        this.isActive = Boolean.valueOf(isActive);
        this.isPaused = Boolean.valueOf(isPaused);

        if (intent.getAction().equals("com.alretia.TICK") && this.isActive != null && this.isPaused != null && this.isActive && !this.isPaused) {
            // Elapsed time is measured from the last start or resume.
            setElapsedTime(System.currentTimeMillis() - startTime);

            updateUI();
        }
    }

    /**
     * Add Boolean Property in Preferences Storage.
     *
     * @param property String[]
     * @param value boolean
     */
    protected void addProperty(String[] property, boolean value) {
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(property), Boolean.toString(value));
    }

    /**
     * Add Long Property in Preferences Storage.
     *
     * @param property String[]
     * @param value long
     */
    protected void addProperty(String[] property, long value) {
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(property), Long.toString(value));
    }

    /**
     * Add Integer Property in Preferences Storage.
     *
     * @param property String[]
     * @param value int
     */
    protected void addProperty(String[] property, int value) {
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(property), Integer.toString(value));
    }

    /**
     * Initialization of timer preferences from initial values in storage.
     */
    protected void initTimerPreferences() {
        // A missing flag reads as false, because Boolean.valueOf(null) returns false.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

        if (getTimerButton() != null) {
            getTimerButton().setSelected(isActive && !isPaused);
        }

        final String s1 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "START_TIME"));
        // A missing time reads as 0. A non-numeric value throws NumberFormatException.
        startTime = s1 != null ? Long.parseLong(s1) : 0;

        final String s2 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "ELAPSED_TIME"));
        elapsedTime = s2 != null ? Long.parseLong(s2) : 0;

        final String s3 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
        totalTime = s3 != null ? Long.parseLong(s3) : 0;

        initSettingsPreferences();
    }

    /**
     * Init Preferences parameters for timer.
     */
    protected void initSettingsPreferences() {
        final String s1 = PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME");
        // The value is in minutes. A missing value or a value of 1 falls back to 30.
        timeWarning = s1 != null && Long.parseLong(s1) != 1 ? Long.parseLong(s1) : 30;

        final String s2 = PersistantStorage.getProperty("PREFERENCE_INFINITE_ALARM");
        isInfiniteAlarmEnabled = s2 != null && Boolean.parseBoolean(s2);
    }

    /**
     * Clear timer Properties in Preferences.
     */
    protected void clearProperties() {
        for (final String property: PersistantStorage.getAll()) {
            // Prefix match: every key beginning with the timerId string is removed.
            if (!TextUtils.isEmpty(property) && property.startsWith(timerId)) {
                PersistantStorage.removeProperty(property);
            }
        }
    }

    /**
     * Update View.
     */
    protected void updateUI() {
    }

    /**
     * Format time with the current time format.
     *
     * @param millis long
     */
    protected String formatTime(long millis) {
        return TimeUtils.getFormat(millis, timeFormat);
    }

    /**
     * send isActive Rest Timer Notification.
     * @param isActive boolean
     */
    protected void onRestTimerActive(boolean isActive) {
        // The action and the extra share one name. Receivers read the flag under that same key.
        final Intent intent = new Intent();
        intent.setAction("BROADCAST_ACTION_REST_TIMER_ACTIVE");
        intent.putExtra("BROADCAST_ACTION_REST_TIMER_ACTIVE", isActive);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Getter for current button timer.
     *
     * @return <code>ImageButton</code>
     */
    protected ImageButton getTimerButton() {
        // Returns null by default. Subclasses that have a button override this, and callers check
        // for null.
        return null;
    }

    /**
     * Compare with Deviation
     * @param firstTime firstTime
     * @param secondTime secondTime
     * @return boolean
     */
    protected boolean isEqualsTimeMillis(long firstTime, long secondTime) {
        // Times within 999 ms either way count as equal: 1000 and 1999 match, while 1000 and 2000
        // do not.
        if (firstTime == secondTime) {
            return true;
        }

        return (firstTime < secondTime && firstTime + 999 >= secondTime) ||
                (firstTime > secondTime && firstTime - 999 <= secondTime);
    }
}
