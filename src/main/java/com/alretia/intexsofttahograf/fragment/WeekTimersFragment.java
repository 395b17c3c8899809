/*
 * Tracks a current-week and a last-week time and shows how much remains before their combined
 * value passes time90, using green, warning and alert indicator states. Values are kept in fields
 * and also written to PersistantStorage under timerId keys, so setTimerId must run before
 * initTimerPreferences or clearProperties. Each tick broadcast copies the DT timer's elapsed time
 * into this timer and redraws. A time-reset broadcast zeroes everything and can move the current
 * week into the last week. Pending resets stored as a counter are used up one per onResume.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;

public class WeekTimersFragment extends DebugTimerFragment {

    @BindView(R.id.textview_fragment_week_timers_first)
    TextView timeFirstView;
    @BindView(R.id.textview_fragment_week_timers_second)
    TextView timeSecondView;
    @BindView(R.id.textview_fragment_week_timers_indicator)
    TextView indicatorView;

    /**
     * Limits in milliseconds. Production values are 90, 34 and 56 hours plus a one-hour warning;
     * debug builds use values of a few seconds.
     */
    private final long time90 = App.isDebug() ? 30000L : 324000000L;
    private final long time34 = App.isDebug() ? 12000L : 122400000L;
    private final long time56 = App.isDebug() ? 56000L : 201600000L;
    private final long timeWarning = App.isDebug() ? 4000L : 3600000L;
    public static final String EXTRA_WEEK = "EXTRA_WEEK";

    private long timeLastWeek;
    private long timeCurrentWeek;
    public static final String TAG = "WEEK_TIMERS_FRAGMENT";

    private AnimationDrawable animation;

    /**
     * The field and the stored value change together; initTimerPreferences reads this value back
     * under timerId plus TIME_LAST_WEEK.
     */
    public void setTimeLastWeek(long timeLastWeek) {
        this.timeLastWeek = timeLastWeek;
        addProperty(new String[]{timerId, "TIME_LAST_WEEK"}, timeLastWeek);
    }

    public void setTimeCurrentWeek(long timeCurrentWeek) {
        this.timeCurrentWeek = timeCurrentWeek;
        addProperty(new String[]{timerId, "TIME_CURRENT_WEEK"}, timeCurrentWeek);
    }

    private void setIndicatorGreen() {
        if (animation != null) {
            animation.stop();
        }
        indicatorView.setBackgroundResource(R.drawable.indicators_green);
    }

    /**
     * setBackgroundResource builds a new drawable, so the AnimationDrawable is read back from the
     * view before it is started.
     */
    private void setIndicatorWarning() {
        indicatorView.setBackgroundResource(R.drawable.warning_yellow_animation);
        animation = (AnimationDrawable) indicatorView.getBackground();
        animation.start();
    }

    private void setIndicatorAlert() {
        indicatorView.setBackgroundResource(R.drawable.alert_wt_red_animation);
        if (animation != null) {
            animation.stop();
        }
        animation = (AnimationDrawable) indicatorView.getBackground();
        animation.start();
    }

    @Override
    protected void setActive(Boolean active) {
        isActive = active;
        addProperty(new String[]{timerId, "IS_ACTIVE"}, isActive);
    }

    /**
     * Pausing folds the running elapsed time into totalTime and clears the start and elapsed
     * times; for example, total 5000 and elapsed 2000 become total 7000 and elapsed 0. Resuming
     * only records a new start time.
     */
    @Override
    protected void setPaused(Boolean paused) {
        isPaused = paused;
        if (!isPaused) {
            setStartTime(System.currentTimeMillis());
        } else {
            setStartTime(0L);
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0L);
        }
        addProperty(new String[]{timerId, "IS_PAUSED"}, isPaused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A driveMode of 0 selects the first layout and any other value selects the second-mode
        // layout; both must contain the three bound ids.
        initDriveMode();
        if (driveMode == 0) {
            view = inflater.inflate(R.layout.fragment_week_timers, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_week_timers_second_mode, container, false);
        }
        ButterKnife.bind(this, view);

        initBroadcast();
        setTimerId("WEEK_TIMERS");
        initTimerPreferences();
        // An absent flag counts as true, so the first creation resets. Storing false afterwards
        // makes later creations keep the saved weeks.
        String needReset = PersistantStorage.getProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET");
        if (needReset == null || Boolean.parseBoolean(needReset)) {
            refresh();
            PersistantStorage.addProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET", String.valueOf(false));
        }

        updateUI();
        return view;
    }

    @Override
    protected void initBroadcast() {
        super.initBroadcast();
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.DRIVE_TIMER_STATE"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_RESET"));
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        String timeLastWeek = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_LAST_WEEK"));
        // Missing values default to zero; a stored value that is not a number would make parseLong
        // throw.
        this.timeLastWeek = timeLastWeek != null ? Long.parseLong(timeLastWeek) : 0L;
        String timeCurrentWeek = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_CURRENT_WEEK"));
        this.timeCurrentWeek = timeCurrentWeek != null ? Long.parseLong(timeCurrentWeek) : 0L;
    }

    @Override
    protected void clearProperties() {
        // Removes every stored key that begins with timerId; empty keys are skipped.
        for (String key : PersistantStorage.getAll()) {
            if (!TextUtils.isEmpty(key) && key.startsWith(timerId)) {
                PersistantStorage.removeProperty(key);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTimerPreferences();
        // Pending resets are used up one per resume: a stored count of 2 clears both weeks now and
        // leaves 1 for the next onResume.
        int resetCount = getDriveTimeResetCount();
        if (resetCount > 0) {
            setTimeCurrentWeek(0L);
            setTimeLastWeek(0L);
            clearProperties();
            initTimerPreferences();
            updateDriveTimeResetCounter(resetCount);
        }
        updateUI();
    }

    private int getDriveTimeResetCount() {
        String driveTimeReset = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_RESET");
        return driveTimeReset != null ? Integer.parseInt(driveTimeReset) : 0;
    }

    private void updateDriveTimeResetCounter(int resetCount) {
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_RESET", Integer.toString(resetCount - 1));
    }

    public void refresh() {
        clearProperties();
        setTimeCurrentWeek(0L);
        setTimeLastWeek(0L);
    }

    @Override
    protected void updateUI() {
        // Debug example (time34 12000, time90 30000, warning 4000): last week 10000 is not above
        // time34, so current 5000 gives total 17000 and remaining 13000, shown green. Last week
        // 20000 and current 15000 give total 35000 and remaining -5000, so warning and then alert
        // are set, and the alert background wins.
        setTimeCurrentWeek(calculateTime());
        timeFirstView.setText(formatTime(timeLastWeek));
        timeSecondView.setText(formatTime(timeCurrentWeek));
        long totalWeekTime;
        // A last-week time at or below time34 counts as time34. With a non-negative current-week
        // time, the else branch is reached only when that time is zero and last week was at most
        // time34; time56 is then shown.
        if (timeLastWeek <= time34) {
            totalWeekTime = timeCurrentWeek + time34;
        } else {
            totalWeekTime = timeCurrentWeek + timeLastWeek;
        }
        if (totalWeekTime > time34) {
            long bubbleTime = time90 - totalWeekTime;
            indicatorView.setText(formatTime(bubbleTime));
            setIndicatorGreen();
            if (bubbleTime < timeWarning) {
                setIndicatorWarning();
            }
            if (totalWeekTime > time90) {
                setIndicatorAlert();
            }
        } else {
            indicatorView.setText(formatTime(time56));
            setIndicatorGreen();
        }
    }

    @Override
    protected void onReceive(Context context, Intent i) {
        // Only tick and time-reset actions are handled. The drive-timer state action registered in
        // initBroadcast passes through the switch with no effect, and the base onReceive is not
        // called.
        String action = i.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.alretia.TICK":
                // Acts only when ProcessUtils reports the app in the foreground; otherwise the
                // tick is skipped.
                if (ProcessUtils.isAppOnForeground(context)) {
                    applyCurrentWeekTimerState();
                }
                break;
            case "com.alretia.TIME_RESET":
                if (ProcessUtils.isAppOnForeground(context)) {
                    // The copy is taken first because resetTimers zeroes timeCurrentWeek. Without
                    // EXTRA_WEEK (default false), the copied value becomes last week's time; with
                    // it, both weeks stay zero.
                    long timeCurrentWeekCopy = timeCurrentWeek;
                    resetTimers();
                    clearProperties();
                    initTimerPreferences();
                    boolean week = i.getBooleanExtra(EXTRA_WEEK, false);
                    if (!week) {
                        setTimeLastWeek(timeCurrentWeekCopy);
                    }
                    updateUI();
                }
                break;
        }
    }

    private void resetTimers() {
        setTimeCurrentWeek(0L);
        setTimeLastWeek(0L);
        setElapsedTime(0L);
        setTotalTime(0L);
        setStartTime(0L);
        setEndTime(0L);
    }

    private void applyCurrentWeekTimerState() {
        // Reads the DT timer's stored elapsed time and this timer's stored total; missing values
        // count as zero.
        String elapsedTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName("DT", "ELAPSED_TIME"));
        String currentWeekTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));

        totalTime = currentWeekTimeStr != null ? Long.parseLong(currentWeekTimeStr) : 0;
        long elapsedTimeCopy = elapsedTimeStr != null ? Long.parseLong(elapsedTimeStr) : 0;

        // When DT reports no elapsed time, the elapsedTime held from the previous tick is added to
        // the stored total; for example, total 5000 and elapsed 3000 become total 8000.
        // elapsedTime then takes DT's value.
        if (elapsedTimeCopy == 0) {
            String totalTimeStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TOTAL_TIME"));
            long totalTimeCopy = totalTimeStr != null ? Long.parseLong(totalTimeStr) : 0;
            setTotalTime(totalTimeCopy + elapsedTime);
        }

        setElapsedTime(elapsedTimeCopy);
        updateUI();
    }
}
