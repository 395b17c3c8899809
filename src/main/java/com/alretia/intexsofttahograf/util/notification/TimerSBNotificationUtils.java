/*
 * Renders the "SB" timer section of the notification from state kept in PersistantStorage. It uses
 * two progress bars, for the time15 and time45 marks, and an alert panel once the later mark is
 * passed. Each updateUI call reloads the timer preferences, reads the elapsed time through
 * calculateTime, and picks a branch by the stored TIME30_MODE flag and by which mark has been
 * reached. A warning at time15 (standard mode only, and only when disableAlertIn15Minutes is not
 * true) and an alert at time45 each play once. Their flags are persisted before the sound and
 * reread on every update.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.TimeUtils;

public class TimerSBNotificationUtils extends AbstractTimerNotificationUtils {

    private TimersNotificationManager notificationManager;

    private boolean isAlertVisible;
    private boolean isAlert15Played;
    private boolean isAlert45Played;

    /**
     * Loaded from storage in initTimerPreferences; when true, updateUI takes its first branch.
     */
    private boolean time30Mode = false;

    /**
     * Prefix for every storage key of this timer, and the id handed to calculateTime.
     */
    private String timerId = "SB";

    /**
     * Patterns passed to TimeUtils.getFormat through the private formatTime overload; like the
     * durations below, they depend on the build type.
     */
    private String timeFormatText = App.isDebug() ? "mm:ss" : "HH:mm";
    private String timeFormatAlert = App.isDebug() ? "mm:ss" : "HH:mm";

    /**
     * Marks compared with the elapsed time; each has a short debug value and a longer release
     * value.
     */
    private long time15 = App.isDebug() ? 15000 : 900000;

    private long time45 = App.isDebug() ? 45000 : 2700000;
    /**
     * updateUI reassigns time45 from time45_45 at the start of both modes, so a value set directly
     * on time45 does not survive the next update.
     */
    private long time45_45 = App.isDebug() ? 45000 : 2700000;
    private long time45_30 = App.isDebug() ? 30000 : 1800000;

    public TimerSBNotificationUtils(TimersNotificationManager notificationManager, Context context) {
        super(context);

        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    @Override
    public boolean updateUI() {
        // Must come first so the mode, the active and paused state and the played flags reflect
        // storage before any branch is chosen.
        initTimerPreferences();

        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_sb_notification, View.VISIBLE);
            long totalTime = calculateTime(timerId);

            setTextViewText(R.id.text_layout_sb_total_time, formatTime(totalTime, timeFormatAlert));

            if (time30Mode) {
                setTextViewText(R.id.sb_button45, App.appInstance.getBaseContext().getString(R.string.text_timer_sb_30));
                time45 = time45_45;

                // Before time15 only the first bar moves, e.g. debug time15 15000 and totalTime
                // 6000 give round(6000 * 100 / 15000) = 40.
                if (totalTime < time15) {
                    setTextViewText(R.id.sb_text15, formatTime(time15 - totalTime, timeFormatText));
                    setProgressBar(R.id.sb_progressbar15, 100, Math.round(totalTime * 100f / time15), false);

                    setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.sb_button15_disabled, View.GONE);

                    setViewVisibility(R.id.sb_layout_alert, View.GONE);
                    isAlertVisible = false;

                } else if (totalTime < time45 && totalTime >= time15) {

                    setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
                    setTextViewText(R.id.sb_text45, formatTime(time45 - totalTime, timeFormatText));

                    setProgressBar(R.id.sb_progressbar15, 100, 100, false);
                    // The second bar measures only the stretch between the marks, e.g. debug
                    // values 15000 and 45000 with totalTime 30000 give round(15000 * 100 / 30000)
                    // = 50.
                    setProgressBar(R.id.sb_progressbar45, 100, Math.round((totalTime - time15) * 100f / (time45 - time15)), false);

                    setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.sb_button15_disabled, View.GONE);

                    setViewVisibility(R.id.sb_button45_enabled, View.GONE);
                    setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);

                    setViewVisibility(R.id.sb_layout_alert, View.GONE);
                    isAlertVisible = false;

                } else {
                    setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
                    setTextViewText(R.id.sb_text45, formatTime(0, timeFormatText));

                    setProgressBar(R.id.sb_progressbar15, 100, 100, false);
                    setProgressBar(R.id.sb_progressbar45, 100, 100, false);

                    setViewVisibility(R.id.sb_button15_enabled, View.GONE);
                    setViewVisibility(R.id.sb_button15_disabled, View.VISIBLE);

                    // Plays once per stored flag; isAlertVisible also blocks the sound while the
                    // panel is already showing in this instance.
                    if (!isAlertVisible && !isPaused && totalTime >= time45 && !isAlert45Played
                            && isInTimeBounds(time45, totalTime)) {
                        setAlert45Played(true);
                        soundManager.playAlert();
                    }

                    setViewVisibility(R.id.sb_layout_alert, View.VISIBLE);
                    isAlertVisible = true;
                    setTextViewText(R.id.sb_button_alert, formatTime(calculateTime(timerId) - time15, timeFormatAlert));
                }
            } else {
                setTextViewText(R.id.sb_button45, App.appInstance.getBaseContext().getString(R.string.text_timer_sb_45));
                time45 = time45_45;

                // Standard mode before time15: the second bar stays at 0 and both button pairs
                // show their disabled variants.
                if (totalTime < time15) {
                    setTextViewText(R.id.sb_text15, formatTime(time15 - totalTime, timeFormatText));
                    setTextViewText(R.id.sb_text45, formatTime(time45 - totalTime, timeFormatText));

                    setProgressBar(R.id.sb_progressbar15, 100, Math.round(totalTime * 100f / time15), false);
                    setProgressBar(R.id.sb_progressbar45, 100, 0, false);

                    setViewVisibility(R.id.sb_button15_enabled, View.GONE);
                    setViewVisibility(R.id.sb_button15_disabled, View.VISIBLE);

                    setViewVisibility(R.id.sb_button45_enabled, View.GONE);
                    setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);

                    setViewVisibility(R.id.sb_layout_alert, View.GONE);
                    isAlertVisible = false;

                } else if (totalTime < time45_45 && totalTime >= time15) {

                    setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
                    setTextViewText(R.id.sb_text45, formatTime(time45 - totalTime, timeFormatText));

                    // This key is global rather than prefixed by timerId; an absent or non-true
                    // value leaves the time15 warning enabled.
                    String prop = PersistantStorage.getProperty("disableAlertIn15Minutes");
                    if ((prop == null || !Boolean.parseBoolean(prop)) && totalTime >= time15 && !isAlert15Played
                            && isInTimeBounds(time15, totalTime)) {
                        // The flag is stored before the sound, so later updates rereading it skip
                        // the warning.
                        setAlert15Played(true);
                        soundManager.playWarning();
                    }

                    setProgressBar(R.id.sb_progressbar15, 100, 100, false);
                    setProgressBar(R.id.sb_progressbar45, 100, Math.round((totalTime - time15) * 100f / (time45 - time15)), false);

                    setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.sb_button15_disabled, View.GONE);

                    setViewVisibility(R.id.sb_button45_enabled, View.GONE);
                    setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);

                    setViewVisibility(R.id.sb_layout_alert, View.GONE);
                    isAlertVisible = false;

                } else if (totalTime >= time45_45) {
                    setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
                    setTextViewText(R.id.sb_text45, formatTime(0, timeFormatText));

                    setProgressBar(R.id.sb_progressbar15, 100, 100, false);
                    setProgressBar(R.id.sb_progressbar45, 100, 100, false);

                    setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
                    setViewVisibility(R.id.sb_button15_disabled, View.GONE);

                    setViewVisibility(R.id.sb_button45_enabled, View.VISIBLE);
                    setViewVisibility(R.id.sb_button45_disabled, View.GONE);

                    // Same once-only rule as the time15 warning, keyed on TIME45_ALERT.
                    if (!isAlertVisible && !isPaused && !isAlert45Played
                            && isInTimeBounds(time45, totalTime)) {
                        setAlert45Played(true);
                        playAlert();
                    }

                    setViewVisibility(R.id.sb_layout_alert, View.VISIBLE);
                    isAlertVisible = true;
                    // Unlike the 30 mode panel, this shows the full elapsed time, read again from
                    // calculateTime.
                    setTextViewText(R.id.sb_button_alert, formatTime(calculateTime(timerId), timeFormatAlert));
                }
            }
        } else {
            setViewVisibility(R.id.layout_sb_notification, View.GONE);
            // Inactive or paused: the section collapses and false tells the caller the timer is
            // not running.
            return false;
        }

        return true;
    }

    /**
     * Every call in this class passes one of the two pattern fields, so build type alone decides
     * how times are printed.
     */
    private String formatTime(long time, String format) {
        return TimeUtils.getFormat(time, format);
    }

    @Override
    public void hide() {
        setViewVisibility(R.id.layout_sb_notification, View.GONE);
    }

    /**
     * Writing to storage is what makes the flag stick, because initTimerPreferences overwrites the
     * field from storage on every update.
     */
    private void setAlert15Played(boolean isPlayed) {
        this.isAlert15Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"),
                Boolean.toString(isPlayed));
    }

    private void setAlert45Played(boolean isPlayed) {
        this.isAlert45Played = isPlayed;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"),
                Boolean.toString(isPlayed));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        isActive = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
        isPaused = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
        // Absent keys parse as false, so the standard branch is the default.
        time30Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME30_MODE")));

        // A played flag is set only when its stored value parses as true; an absent key means the
        // sound is still due.
        String prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"));
        isAlert15Played = prop != null && Boolean.parseBoolean(prop);

        prop = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"));
        isAlert45Played = prop != null && Boolean.parseBoolean(prop);
    }
}
