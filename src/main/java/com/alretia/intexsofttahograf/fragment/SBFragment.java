/*
 * Runs a rest-break timer that counts accumulated rest toward a 15-minute mark and a 45-minute
 * mark, or seconds in debug builds. It shows progress bars and countdowns, and an alert once the
 * last mark is passed. On top of DebugTimerFragment's timer state it adds a persisted 30 mode,
 * entered when the first action is pressed between the two marks. In that mode the counted time is
 * reset to the 15-minute mark and the second button is labelled 30. Touch handlers change state
 * through setActive, setPaused and setTime30Mode and then redraw through updateUI. onResume
 * reloads persisted state before redrawing, and changes to active and paused are reported to
 * DriverActivity.
 */
package com.alretia.intexsofttahograf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.TimeUtils;

public class SBFragment extends DebugTimerFragment {
    /**
     * Storage key holding "true" or "false"; true hides the 15-minute button, and initButton45
     * restores that choice when the view is created.
     */
    public static final String DISABLE_ALARM_IN_15_MINUTES = "disableAlertIn15Minutes";

    private final long time15 = (App.isDebug()) ? 15 * 1000 : 15 * 60 * 1000;
    /**
     * Not final because updateUI reassigns it, although every branch sets it to time45_45.
     */
    private long time45 = (App.isDebug()) ? 45 * 1000 : 45 * 60 * 1000;
    /**
     * 45 minutes, or 45 seconds in debug builds, the same values as time45.
     */
    private final long time45_45 = (!App.isDebug()) ? 45 * 60 * 1000 : 45 * 1000;
    private final long time45_30 = (App.isDebug()) ? 30 * 1000 : 30 * 60 * 1000;

    private boolean time30Mode = false;
    private boolean beepEnd15;

    private final String timeFormatText = (App.isDebug()) ? "mm:ss" : "mm:ss";
    /**
     * The total and the alerts use hours and minutes in normal builds but minutes and seconds in
     * debug builds, where the marks are only seconds long.
     */
    private final String timeFormatAlert = (App.isDebug()) ? "mm:ss" : "HH:mm";

    @BindView(R.id.button_sb)
    ImageButton buttonSB;
    @BindView(R.id.button_t15)
    TextView button15;
    @BindView(R.id.button_t45)
    TextView button45;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.sb_button_alert)
    Button buttonAlert;

    @BindView(R.id.sb_layout_15)
    ConstraintLayout layout15;
    @BindView(R.id.sb_layout_45)
    ConstraintLayout layout45;
    @BindView(R.id.sb_layout_alert)
    ConstraintLayout layoutAlert;

    @BindView(R.id.sb_progressbar15)
    ProgressBar progress15;
    @BindView(R.id.sb_progressbar45)
    ProgressBar progress45;

    @BindView(R.id.linearLayout)
    ConstraintLayout linearLayout;
    @BindView(R.id.text_15)
    TextView text15;
    @BindView(R.id.text_45)
    TextView text45;

    @Override
    protected void setActive(Boolean pIsActive) {
        // DriverActivity is told only when the flag changes; deactivating also leaves 30 mode and
        // redraws.
        if (isActive != pIsActive) {
            DriverActivity.setIsSBTimerActive(pIsActive);
        }
        super.setActive(pIsActive);
        if (!pIsActive) {
            setTime30Mode(false);
            updateUI();
        }
    }

    @Override
    protected void setPaused(Boolean pIsPaused) {
        // While paused the timer is reported to DriverActivity as not active, and as active again
        // when resumed.
        if (isPaused != pIsPaused) {
            DriverActivity.setIsSBTimerActive(!pIsPaused);
        }
        super.setPaused(pIsPaused);
    }

    protected boolean isTime30Mode() {
        return time30Mode;
    }

    /**
     * Stored under this timer's id so initTimerPreferences can restore it, which requires timerId
     * to be set already.
     */
    protected void setTime30Mode(boolean pTime30Mode) {
        time30Mode = pTime30Mode;
        addProperty(new String[]{timerId, "TIME30_MODE"}, time30Mode);
    }

    public SBFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sb, container, false);

        ButterKnife.bind(this, view);
        initBroadcast();
        // The id must be set before setTime30Mode or initTimerPreferences key properties by it.
        setTimerId("SB");
        linearLayout.setSelected(true);
        progress15.setSelected(true);

        // Both mark buttons start disabled; updateUI below enables button45 whenever the timer is
        // not active.
        button15.setEnabled(false);

        initButton45();

        progress45.setSelected(false);
        button45.setEnabled(false);

        initTouchListeners();

        initDebugButtons(App.isDebug());

        updateUI();
        return view;
    }

    /**
     * Either action first re-enables the 15-minute alarm and shows its button. The second action
     * also enables button45, then stops the timer, clears stored properties and redraws when it is
     * running, or starts it otherwise.
     */
    private void initTouchListeners() {
        buttonSB.setOnTouchListener(createOnTouchListener(() -> {
            setupAlarm15Minutes(false);
            shortClickOnSbButton();
        }, () -> {
            setupAlarm15Minutes(false);
            button45.setEnabled(true);
            if (isActive != null && isActive) {
                onRestTimerActive(false);
                setActive(false);
                clearProperties();
                updateUI();
            } else {
                onRestTimerActive(true);
                setActive(true);
            }
        }, true));
    }

    private void setupAlarm15Minutes(boolean pDisableAlarm) {
        button15.setVisibility(pDisableAlarm ? View.INVISIBLE : View.VISIBLE);
        PersistantStorage.addProperty(DISABLE_ALARM_IN_15_MINUTES, Boolean.toString(pDisableAlarm));
    }

    /**
     * Normal-build trace: at 10 minutes the break is discarded and the timer stopped. Any press
     * between 15 and 45 minutes resets total to time15 and elapsed to 0; the first such press
     * turns on 30 mode and pauses, and later ones toggle pause. At 50 minutes a press only toggles
     * pause, and an inactive timer is started instead.
     */
    private void shortClickOnSbButton() {
        if (isActive != null && isActive) {
            long totalTime = calculateTime();
            if (totalTime < time15) {
                setActive(false);
                clearProperties();
                onRestTimerActive(false);
            } else if (totalTime < time45 && totalTime >= time15) {
                setTotalTime(time15);
                setElapsedTime(0L);
                if (!time30Mode) {
                    setTime30Mode(true);
                    setPaused(true);
                    onRestTimerActive(false);
                } else {
                    setPaused(!isPaused);
                    onRestTimerActive(!isPaused);
                }
            } else {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
            }
            updateUI();
        } else {
            onRestTimerActive(true);
            setActive(true);
        }
    }

    private void initButton45() {
        // Both actions of button45 do the same thing. They persist the alarm as disabled and hide
        // the 15-minute button, disable button45 if the timer is not running, then act like the
        // main button's first action.
        Runnable shortClick45 = () -> {
            setupAlarm15Minutes(true);
            if (isActive == null || !isActive)
                button45.setEnabled(false);
            shortClickOnSbButton();
        };
        button45.setOnTouchListener(createOnTouchListener(shortClick45, shortClick45, true));

        // A missing value or any value other than "true" leaves the 15-minute button as laid out.
        String pref = PersistantStorage.getProperty(DISABLE_ALARM_IN_15_MINUTES);
        boolean disableAlarmIn15Minutes = (pref != null && Boolean.parseBoolean(pref));
        if (disableAlarmIn15Minutes) {
            setupAlarm15Minutes(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Persisted state, including 30 mode, is reloaded first so the redraw reflects what is
        // stored.
        initTimerPreferences();
        updateUI();
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonSB;
    }

    @Override
    protected void updateUI() {
        long totalTime = calculateTime();
        textTotalTime.setText(formatTime(totalTime, timeFormatAlert));

        // button45 can be used only while the timer is stopped or has never started.
        if (isActive != null && isActive) {
            button45.setEnabled(false);
        } else {
            button45.setEnabled(true);
        }

        // In 30 mode the second bar still ends at time45 but covers the 30 minutes after the
        // 15-minute mark. For example, at 30 minutes total progress45 is round(15*100/30) = 50 and
        // text45 shows 15:00.
        if (time30Mode) {
            button45.setText(R.string.text_timer_sb_30);
            time45 = time45_45;

            if (totalTime < time15) {
                text15.setText(formatTime(time15 - totalTime, timeFormatText));
                progress15.setProgress(Math.round(totalTime * 100.0F / time15));
                button15.setSelected(true);
                layoutAlert.setVisibility(View.GONE);
            } else if (totalTime < time45 && totalTime >= time15) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(time45 - totalTime, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(Math.round((totalTime - time15) * 100.0F / (time45 - time15)));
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

            // Normal mode example at 10 minutes: text15 shows 05:00, text45 shows 35:00 and
            // progress15 is round(10*100/15) = 67. beepEnd15 is reset here.
            if (totalTime < time15) {
                text15.setText(formatTime(time15 - totalTime, timeFormatText));
                text45.setText(formatTime(time45 - totalTime, timeFormatText));
                progress15.setProgress(Math.round(totalTime * 100.0F / time15));
                progress45.setProgress(0);
                button15.setSelected(false);
                button45.setSelected(false);
                beepEnd15 = false;
                layoutAlert.setVisibility(View.GONE);
            } else if (totalTime < time45_45 && totalTime >= time15) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(time45 - totalTime, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(Math.round((totalTime - time15) * 100.0F / (time45 - time15)));
                button15.setSelected(true);
                button45.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
            } else if (totalTime >= time45_45) {
                text15.setText(formatTime(0, timeFormatText));
                text45.setText(formatTime(0, timeFormatText));
                progress15.setProgress(100);
                progress45.setProgress(100);
                button15.setSelected(true);
                button45.setSelected(true);
                layoutAlert.setVisibility(View.VISIBLE);
                buttonAlert.setText(formatTime(calculateTime(), timeFormatAlert));
            }
        }
    }

    private String formatTime(long pTime, String pFormat) {
        // Formats with the given pattern, so callers choose between timeFormatText and
        // timeFormatAlert.
        return TimeUtils.getFormat(pTime, pFormat);
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.parseBoolean returns false for a missing property, so 30 mode stays off unless
        // "true" was stored.
        time30Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME30_MODE")));
    }
}
