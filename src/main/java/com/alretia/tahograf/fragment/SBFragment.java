/*
 * Rest timer with two stages, 15 and 45 minutes (15 and 45 seconds in debug builds), drawn as two
 * progress bars plus an alert panel once the rest is complete. A short press starts the timer or
 * acts by elapsed time. Under 15 minutes it cancels. Between 15 and 45 minutes it snaps the total
 * back to 15 minutes and switches to a paused 30-minute mode. Past 45 minutes it only toggles
 * pause. A long press starts the timer or stops and clears it. Active and paused changes are
 * mirrored into a static flag on DriverActivity, and time30Mode is persisted under the timer id,
 * which onResume reads back through initTimerPreferences before redrawing.
 */
package com.alretia.tahograf.fragment;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.DebugTimerFragment;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.TimeUtils;

public class SBFragment extends DebugTimerFragment {
    /**
     * Storage key whose "true" or "false" value records whether the 15-minute button is hidden; it
     * is reapplied in initButton45 each time the view is created.
     */
    public static final String DISABLE_ALARM_IN_15_MINUTES = "disableAlertIn15Minutes";

    private long time15, time45, time45_45, time45_30;
    private ImageButton buttonSB;
    private PercentRelativeLayout layout15, layout45, layoutAlert;
    private TextView text15;
    private TextView text45;
    private TextView textTotalTime;
    private ProgressBar progress15, progress45;
    private Button buttonAlert;
    private TextView button15, button45;
    private boolean beepEnd15;

    private String timeFormatText = App.isDebug() ? "mm:ss" : "mm:ss";
    /**
     * Normal builds show hours and minutes; debug uses minutes and seconds so the second-scale
     * debug thresholds are readable.
     */
    private String timeFormatAlert = App.isDebug() ? "mm:ss" : "HH:mm";

    private boolean time30Mode = false;


    {
        // Values in milliseconds, for example 45 * 60 * 1000 = 2700000.
        time15 = App.isDebug() ? 15000 : (long) 15 * 60 * 1000;
        time45 = App.isDebug() ? 45000 : (long) 45 * 60 * 1000;
        time45_45 = App.isDebug() ? 45000 : (long) 45 * 60 * 1000;
        time45_30 = App.isDebug() ? 30000 : (long) 30 * 60 * 1000;
    }



    protected void setActive(Boolean active) {
        // DriverActivity's flag is written only when the value changes. Stopping also leaves
        // 30-minute mode, persisting false, and redraws.
        if (isActive != active) {
            DriverActivity.setIsSBTimerActive(active);
        }
        super.setActive(active);
        if (!active) {
            setTime30Mode(false);
            updateUI();
        }
    }



    protected void setPaused(Boolean paused) {
        // Pausing reports the timer as inactive to DriverActivity, and resuming reports it as
        // active.
        if (isPaused != paused) {
            DriverActivity.setIsSBTimerActive(!paused);
        }
        super.setPaused(paused);
    }

    protected boolean isTime30Mode() {
        return time30Mode;
    }

    protected void setTime30Mode(boolean time30Mode) {
        this.time30Mode = time30Mode;
        // Stored under timerId plus "TIME30_MODE", the same key initTimerPreferences reads back,
        // so setTimerId must already have run.
        addProperty(new String[]{timerId, "TIME30_MODE"}, time30Mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sb, container, false);

        initBroadcast();

        setTimerId("SB");

        PercentRelativeLayout relativeLayout = (PercentRelativeLayout) view.findViewById(R.id.timer_fragment_layout);
        relativeLayout.setSelected(true);

        buttonSB = (ImageButton) view.findViewById(R.id.sb_button);
        layout15 = (PercentRelativeLayout) view.findViewById(R.id.sb_layout_15);
        text15 = (TextView) view.findViewById(R.id.sb_text15);
        textTotalTime = (TextView) view.findViewById(R.id.total_time_text);
        progress15 = (ProgressBar) view.findViewById(R.id.sb_progressbar15);
        button15 = (TextView) view.findViewById(R.id.sb_button15);
        progress15.setSelected(true);
        button15.setEnabled(false);
        layout45 = (PercentRelativeLayout) view.findViewById(R.id.sb_layout_45);
        text45 = (TextView) view.findViewById(R.id.sb_text45);
        progress45 = (ProgressBar) view.findViewById(R.id.sb_progressbar45);

        // Must run after inflation and before button45 is used below.
        initButton45();

        progress45.setSelected(false);
        button45.setEnabled(false);
        layoutAlert = (PercentRelativeLayout) view.findViewById(R.id.sb_layout_alert);
        buttonAlert = (Button) view.findViewById(R.id.sb_button_alert);

        final View.OnTouchListener listener = createOnTouchListener(new Runnable() {
            @Override
            public void run() {
                // Короткое нажатие
                setupAlarm15Minutes(false);
                // Short press first shows the 15-minute button again and records it as not
                // disabled, then runs the shared logic.
                shortClickOnSbButton();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Длинное нажатие
                setupAlarm15Minutes(false);

                // Long press enables button45 and then toggles the timer; stopping also clears
                // stored properties and redraws.
                button45.setEnabled(true);
                if (isActive == null || !isActive) {
                    onRestTimerActive(true);
                    setActive(true);
                } else {
                    onRestTimerActive(false);
                    setActive(false);
                    clearProperties();
                    updateUI();
                }
            }
        }, true);

        buttonSB.setOnTouchListener(listener);
        initDebugButtons(App.isDebug());
        updateUI();
        return view;
    }

    private void setupAlarm15Minutes(boolean isDisable) {
        // INVISIBLE hides the button but keeps its layout space.
        button15.setVisibility(isDisable ? View.INVISIBLE : View.VISIBLE);
        PersistantStorage.addProperty(DISABLE_ALARM_IN_15_MINUTES, Boolean.toString(isDisable));
    }

    /**
     * Обработчик короткого нажатия.
     */
    private void shortClickOnSbButton() {
        // Таймер запущен
        if (isActive != null && isActive) {
            long time = calculateTime();
            // Меньше 15 минут
            if (time < time15) {
                // A rest shorter than 15 minutes is discarded: stopped and cleared.
                setActive(false);
                clearProperties();
                onRestTimerActive(false);
            }
            // Меньше времени отдыха и больше 15 минут
            else if (time < time45 && time >= time15) {
                // Every short press in the window sets the total back to exactly 15 minutes. For
                // example, at 20 minutes the timer drops to 15; the first press enters 30-minute
                // mode paused, and later presses toggle pause from 15 minutes.
                setTotalTime(time15);
                setElapsedTime(0);
                if (!time30Mode) {
                    setTime30Mode(true);
                    setPaused(true);
                    onRestTimerActive(false);
                } else {
                    setPaused(!isPaused);
                    onRestTimerActive(!isPaused);
                }
            }
            // Больше либо равно 45 минут
            else {
                // At 45 minutes or more the total is kept and only pause toggles.
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
            }
            updateUI();
        } else {
            // A stopped timer is started.
            onRestTimerActive(true);
            setActive(true);
        }
    }

    private void initButton45() {
        button45 = (TextView) view.findViewById(R.id.sb_button45);
        // Both presses on button45 hide the 15-minute button and store that choice. They disable
        // button45 if the timer is idle, then run the short-press logic, which starts an idle
        // timer.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setupAlarm15Minutes(true);

                if (isActive == null || !isActive) {
                    button45.setEnabled(false);
                }
                shortClickOnSbButton();
            }
        };
        View.OnTouchListener listener = createOnTouchListener(runnable, runnable, true);
        button45.setOnTouchListener(listener);

        String property = PersistantStorage.getProperty(DISABLE_ALARM_IN_15_MINUTES);
        // Only a stored "true", ignoring case, hides the button; a missing key leaves it visible.
        if (property != null && Boolean.valueOf(property)) {
            setupAlarm15Minutes(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads persisted state, including time30Mode, before redrawing.
        initTimerPreferences();
        updateUI();
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonSB;
    }

    @Override
    protected void updateUI() {
        long time = calculateTime();
        textTotalTime.setText(formatTime(time, timeFormatAlert));
        // button45 is enabled only while the timer is not active.
        if (isActive != null && isActive) {
            button45.setEnabled(false);
        } else {
            button45.setEnabled(true);
        }
        // In 30-minute mode the alert shows the time beyond 15 minutes rather than the total.
        if (time30Mode) {
            button45.setText(R.string.text_timer_sb_30);
            time45 = time45_45;
            if (time < time15) {
                text15.setText(formatTime(time15 - time, timeFormatText));
                progress15.setProgress(Math.round((100f * time) / time15));
                button15.setSelected(true);
                layoutAlert.setVisibility(View.GONE);
            } else if (time < time45 && time >= time15) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(time45 - time, timeFormatText));
                progress15.setProgress(100);
                // Example: time = 30 minutes gives 100 * (30 - 15) / (45 - 15) = 50.
                progress45.setProgress(Math.round(100f * (time - time15) / (time45 - time15)));
                button15.setSelected(true);
                button45.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
            } else {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(0, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(100);
                button15.setSelected(false);
                layoutAlert.setVisibility(View.VISIBLE);
                buttonAlert.setText(formatTime(calculateTime() - time15, timeFormatAlert));
            }
        } else {
            button45.setText(R.string.text_timer_sb_45);
            time45 = time45_45;
            if (time < time15) {
                text15.setText(formatTime(time15 - time, timeFormatText));
                text45.setText(formatTime(time45 - time, timeFormatText));
                progress15.setProgress(Math.round((100f * time) / time15));
                progress45.setProgress(0);
                button15.setSelected(false);
                button45.setSelected(false);
                beepEnd15 = false;
                layoutAlert.setVisibility(View.GONE);
            } else if (time < time45 && time >= time15) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(time45 - time, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(Math.round(100f * (time - time15) / (time45 - time15)));
                button15.setSelected(true);
                button45.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
            } else if (time >= time45) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(0, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(100);
                button15.setSelected(true);
                button45.setSelected(true);
                layoutAlert.setVisibility(View.VISIBLE);
                // In normal mode the alert shows the whole accumulated time, for example 50
                // minutes as "00:50".
                buttonAlert.setText(formatTime(calculateTime(), timeFormatAlert));
            }
        }
    }
    private String formatTime(long milliseconds, String format) {
        return TimeUtils.getFormat(milliseconds, format);
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME30_MODE"));
        // Boolean.valueOf gives false for null, so a missing key means normal mode.
        time30Mode = Boolean.valueOf(property);
    }
}
