/*
 * Renders the 21-limit working-time section of the notification, reading the same WT_SYNC active,
 * paused, start and total values as the 13/15 timer, so both draw from one running time. Each
 * updateUI call reloads those values and the played flags stored under the WT21 prefix, then shows
 * either a countdown with an optional warning or, past the limit, an alert with the overrun. The
 * sounds are guarded by stored played flags so they are skipped while those flags stay true.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.content.Context;
import android.view.View;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class TimerWTSecondModeNotificationUtils extends AbstractTimerNotificationUtils {

    private TimersNotificationManager notificationManager;

    private String timerId = "WT21";

    // 21 h limit, shortened in debug builds
    private long time21 = App.isDebug() ? 21000 : 75600000L;

    private boolean isWarning21Played;
    private boolean isAlert21Played;

    /**
     * In-memory only; they track whether the alert and warning layouts were shown by this
     * instance.
     */
    private boolean isAlertVisible;
    private boolean isWarningVisible;


    public TimerWTSecondModeNotificationUtils(TimersNotificationManager notificationManager,
            Context context) {
        super(context);
        this.notificationManager = notificationManager;
    }

    public String getTimerId() {
        return timerId;
    }

    /**
     * Public, so code outside this class can set or clear the stored flag as well as update the
     * field.
     */
    public void setWarning21Played(boolean warning21Played) {
        this.isWarning21Played = warning21Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME21_WARNING"), String.valueOf(warning21Played));
    }

    public void setAlert21Played(boolean alert21Played) {
        this.isAlert21Played = alert21Played;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId,
                "TIME21_ALERT"), String.valueOf(alert21Played));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "IS_PAUSED")));
        // Boolean.valueOf returns false for a missing property, so an unset flag reads as not
        // played without a separate null check.
        this.isWarning21Played = Boolean.valueOf(PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId,
                        "TIME21_WARNING")));
        this.isAlert21Played = Boolean.valueOf(PersistantStorage
                .getProperty(PersistantStorage.getPropertyName(timerId,
                        "TIME21_ALERT")));
    }

    @Override
    public boolean updateUI() {
        initTimerPreferences();
        if (isActive && !isPaused) {
            setViewVisibility(R.id.layout_wt_second_mode_notification, View.VISIBLE);
            long time = this.calculateTime();
            setTextViewText(R.id.text_layout_wt_second_mode_total_time, formatTime(time));
            // With the debug limit 21000, time 10500 shows 10.5 s left and the bar at round(10500
            // × 100 / 21000) = 50.
            if (time < time21) {
                setTextViewText(R.id.wt_text21, formatTime(time21 - time));
                setProgressBar(R.id.wt_progressbar21, 100,
                        Math.round((float) time * 100 / time21), false);
                setViewVisibility(R.id.wt_button21_enabled, View.VISIBLE);
                setViewVisibility(R.id.wt_button21_disabled, View.GONE);

                setViewVisibility(R.id.wt_second_mode_layout_alert, View.GONE);
                this.isAlertVisible = false;

                // The warning sound plays once per stored flag, while the warning layout is shown
                // only on the transition into the warning window.
                if ((time21 - time) <= this.timeWarning
                        && isInTimeBounds(time21 - time, this.timeWarning)) {
                    if (!this.isWarning21Played) {
                        this.playWarning();
                        this.setWarning21Played(true);
                    }
                    if (!this.isWarningVisible) {
                        setViewVisibility(R.id.wt_second_mode_layout_warning, View.VISIBLE);
                        this.isWarningVisible = true;
                    }
                } else {
                    setViewVisibility(R.id.wt_second_mode_layout_warning, View.GONE);
                    this.isWarningVisible = false;
                }
            } else if (time >= time21) {
                setTextViewText(R.id.wt_text21, formatTime(0));
                setProgressBar(R.id.wt_progressbar21, 100, 100, false);
                setViewVisibility(R.id.wt_button21_enabled, View.GONE);
                setViewVisibility(R.id.wt_button21_disabled, View.VISIBLE);
                setViewVisibility(R.id.wt_second_mode_layout_warning, View.GONE);
                this.isWarningVisible = false;

                // The alert sound check runs only while the alert layout is not yet marked
                // visible, and the stored isAlert21Played flag blocks a replay.
                if (!this.isAlertVisible && !this.isPaused && time21 <= time) {
                    if (!isAlert21Played && isInTimeBounds(time21, time)) {
                        this.playAlert();
                        this.setAlert21Played(true);
                    }
                }
                setViewVisibility(R.id.wt_second_mode_layout_alert, View.VISIBLE);
                this.isAlertVisible = true;
                // The overrun past time21 comes from a second calculateTime call, so it reflects
                // the moment of this call.
                setTextViewText(R.id.wt_second_mode_button_alert,
                        formatTime(this.calculateTime() - time21));
            }
            return true;

        } else {
            setViewVisibility(R.id.layout_wt_second_mode_notification, View.GONE);
            return false;
        }
    }

    @Override
    public void hide() {
        // Unlike the 13/15 timer's hide, this one does not catch NullPointerException.
        setViewVisibility(R.id.layout_wt_second_mode_notification, View.GONE);
    }

    // Stored total time plus the time elapsed since the last start
    public long calculateTime() {
        // Reads and writes the same WT_SYNC keys as the 13/15 timer, so a call from either class
        // overwrites the stored ELAPSED_TIME; a missing START_TIME counts as 0.
        String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "START_TIME"));
        long start = (property != null) ? Long.valueOf(property) : 0;
        property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "TOTAL_TIME"));
        long total = (property != null) ? Long.valueOf(property) : 0;
        long currElapsedTime = System.currentTimeMillis() - start;
        PersistantStorage.addProperty(PersistantStorage.getPropertyName(
                "WT_SYNC", "ELAPSED_TIME"), Long.toString(currElapsedTime));
        return total + currElapsedTime;
    }


}
