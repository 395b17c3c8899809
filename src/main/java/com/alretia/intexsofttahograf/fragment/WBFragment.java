/*
 * Runs a rest timer with two limits, 24 hours and 45 hours, shown either together or with just one
 * picked through its own button. Taps on the main button start, pause and resume it, and a long
 * press stops and clears it. Either gesture on the 24 or 45 button starts the timer in that single
 * mode. updateUI reads the elapsed time from calculateTime and, by mode and progress, sets
 * countdowns, progress bars, projected end times and the reminder or alert panels. Mode and
 * animation flags are saved with addProperty under the timer id and read back in
 * initTimerPreferences, and broadcasts start or stop the main button's animation.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.ViewUtils;

import java.util.Date;

public class WBFragment extends DebugTimerFragment {

    @BindView(R.id.wb_button)
    ImageButton buttonWB;

    @BindView(R.id.wb_layout_24)
    ConstraintLayout layout24;
    @BindView(R.id.wb_text24)
    TextView text24;
    @BindView(R.id.wb_progressbar24)
    ProgressBar progress24;
    @BindView(R.id.wb_button24)
    TextView button24;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.total_time_text_45)
    TextView textTotalTime45;

    @BindView(R.id.wb_layout_45)
    ConstraintLayout layout45;
    @BindView(R.id.wb_text45)
    TextView text45;
    @BindView(R.id.wb_progressbar45)
    ProgressBar progress45;
    @BindView(R.id.wb_button45)
    TextView button45;

    @BindView(R.id.wb_layout_reminder)
    ConstraintLayout layoutReminder;
    @BindView(R.id.wb_button_reminder)
    Button buttonReminder;

    @BindView(R.id.wb_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.wb_button_alert)
    Button buttonAlert;

    @BindView(R.id.text_view_in_button_24)
    TextView textEndTime24;

    @BindView(R.id.text_view_in_button_45)
    TextView textEndTime45;

    /**
     * Background of the main button. Frame 0 is drawn when idle or paused and frame 1 when
     * running, and the full animation plays only when a broadcast asks for it.
     */
    private AnimationDrawable buttonWBAnimation;
    /**
     * Both flags are saved through their setters. "Cancelled" means a tap stopped a requested
     * animation, and it keeps later start requests from restarting it.
     */
    private boolean isAnimationRunning;
    private boolean isAnimationCancelled;

    /**
     * Limits in milliseconds: 86,400,000 and 162,000,000 in release builds, 24,000 and 45,000 in
     * debug builds.
     */
    private final long time24 = App.isDebug() ? 24 * 1_000 : 24 * 60 * 60 * 1000;
    private final long time45 = App.isDebug() ? 45 * 1_000 : 45 * 60 * 60 * 1000;

    /**
     * With neither mode set, both limits are shown side by side. Otherwise runMode24 or runMode45
     * takes over, and the 24 h check comes first.
     */
    private boolean time24Mode = false;
    private boolean time45Mode = false;
    private boolean beepEnd24;

    /**
     * Wall-clock time in ms when the 24 h limit will be reached; 0 means no time is shown.
     */
    private long endTime24;

    /**
     * Boolean extra of the animate broadcast. True, or a missing extra, stops the animation, and
     * false asks for it to start.
     */
    public static final String EXTRA_WB_TIMER_ANIMATION_STOP = "EXTRA_WB_TIMER_ANIMATION_STOP";

    @Override
    protected ImageButton getTimerButton() {
        return buttonWB;
    }

    /**
     * Ignored while the timer is active, so the mode only changes between runs; the callers set it
     * before setActive(true).
     */
    protected void setTime24Mode(final boolean time24Mode) {
        if (isActive()) {
            return;
        }

        this.time24Mode = time24Mode;
        addProperty(new String[]{timerId, "TIME24_MODE"}, time24Mode);
    }

    protected void setTime45Mode(final boolean time45Mode) {
        if (isActive()) {
            return;
        }

        this.time45Mode = time45Mode;
        addProperty(new String[]{timerId, "TIME45_MODE"}, time45Mode);
    }

    protected void setAnimationRunning(final boolean animationRunning) {
        this.isAnimationRunning = animationRunning;
        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_RUNNING"}, animationRunning);
    }

    protected void setAnimationCancelled(final boolean animationCancelled) {
        this.isAnimationCancelled = animationCancelled;
        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_CANCELLED"}, animationCancelled);
    }

    protected long getEndTime24() {
        return endTime24;
    }

    /**
     * Stores the value and shows it as a date string, or blanks the label for 0. setEndTime below
     * does the same for the 45 h label.
     */
    protected void setEndTime24(final long endTime24) {
        this.endTime24 = endTime24;

        if (endTime24 == 0) {
            textEndTime24.setText("");
        } else {
            textEndTime24.setText(StringUtils.dateToString(getContext(), new Date(endTime24)));
        }
    }

    @Override
    protected void setEndTime(final long endTime) {
        super.setEndTime(endTime);

        if (endTime == 0) {
            textEndTime45.setText("");
        } else {
            textEndTime45.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wb, container, false);
        ButterKnife.bind(this, view);

        initBroadcast();
        setTimerId("WB");

        // A stored drive mode of 0 marks the layout as selected. A missing value leaves it alone,
        // and a non-numeric one makes parseInt throw.
        final String mode = PersistantStorage.getProperty("DRIVE_MODE");
        if (mode != null && Integer.parseInt(mode) == 0) {
            view.findViewById(R.id.timer_fragment_layout).setSelected(true);
        }

        // The cast needs the button's background to be an AnimationDrawable.
        buttonWBAnimation = (AnimationDrawable) buttonWB.getBackground();
        buttonWBAnimation.setVisible(true, false);

        // Both mode buttons start enabled, and updateUI disables them once any time has elapsed.
        progress24.setSelected(true);
        button24.setEnabled(true);
        button45.setEnabled(true);

        initTouchListeners();
        initDebugButtons(App.isDebug());

        updateUI();
        return view;
    }

    private void initTouchListeners() {
        // A pending animation is first stopped and marked cancelled. Then the timer either toggles
        // pause, with the button selection and frame following the new state, or starts in the
        // combined mode with both mode buttons locked.
        buttonWB.setOnTouchListener(createOnTouchListener(() -> {
            if (buttonWBAnimation.isRunning()) {
                buttonWBAnimation.stop();
                setAnimationRunning(false);
                setAnimationCancelled(true);
            }

            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonWB.setSelected(!isPaused);
                buttonWBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setActive(true);
                buttonWB.setSelected(true);
                buttonWBAnimation.selectDrawable(1);

                button24.setEnabled(false);
                button45.setEnabled(false);
            }
        }, () -> {
            // A long press resets. Active is cleared before the mode because the mode setter is
            // ignored while active, so whether it was active is taken first.
            boolean isActiveBefore = isActive();
            if (time24Mode) {
                setActive(false);
                setTime24Mode(false);
                updateUI();
            } else if (time45Mode) {
                setActive(false);
                setTime45Mode(false);
                updateUI();
            }

            // Cleared again for the combined case. onRestTimerActive(false) is sent only when the
            // timer goes from running to stopped, because a paused timer already sent it on
            // pausing through onRestTimerActive(!isPaused).
            setActive(false);
            if (isActiveBefore != isActive && !isActive && !isPaused) {
                onRestTimerActive(false);
            }

            clearProperties();
            buttonWBAnimation.selectDrawable(0);
            updateUI();

            button24.setEnabled(true);
            button45.setEnabled(true);

            if (buttonWBAnimation.isRunning()) {
                buttonWBAnimation.stop();
                setAnimationRunning(false);
                setAnimationCancelled(true);
            } else {
                // Writes the unchanged flag back after clearProperties.
                setAnimationCancelled(isAnimationCancelled);
            }
        }, true));

        // Both gestures do the same thing: toggle pause when active, otherwise start in 24 h mode.
        // The mode is set before setActive because the setter is ignored once the timer is active.
        button24.setOnTouchListener(createOnTouchListener(() -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonWB.setSelected(!isPaused);
                buttonWBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setTime24Mode(true);
                setActive(true);
                updateUI();

                button24.setEnabled(false);
                button45.setEnabled(false);

                buttonWB.setSelected(true);
                buttonWBAnimation.selectDrawable(1);
            }
        },
        () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonWB.setSelected(!isPaused);
                buttonWBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setTime24Mode(true);
                setActive(true);
                updateUI();

                button24.setEnabled(false);
                button45.setEnabled(false);

                buttonWB.setSelected(true);
                buttonWBAnimation.selectDrawable(1);
            }
        }, true));

        // Works like the 24 button, but starts in 45 h mode.
        button45.setOnTouchListener(createOnTouchListener(() -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonWB.setSelected(!isPaused);
                buttonWBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setTime45Mode(true);
                setActive(true);
                updateUI();

                button24.setEnabled(false);
                button45.setEnabled(false);

                buttonWB.setSelected(true);
                buttonWBAnimation.selectDrawable(1);
            }
        },
        () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonWB.setSelected(!isPaused);
                buttonWBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setTime45Mode(true);
                setActive(true);
                updateUI();

                button24.setEnabled(false);
                button45.setEnabled(false);

                buttonWB.setSelected(true);
                buttonWBAnimation.selectDrawable(1);
            }
        }, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside debug the value is multiplied by 60,000, so 30 becomes 1,800,000 ms; debug
        // builds use 10,000 ms.
        timeWarning = App.isDebug() ? 10_000 : timeWarning * 60L * 1000;
    }

    @Override
    protected void updateUI() {
        final long time = calculateTime();

        // Total elapsed time goes to the 45 panel's label only in 45 h mode.
        if (time45Mode) {
            textTotalTime45.setText(formatTime(time));
        } else {
            textTotalTime.setText(formatTime(time));
        }

        // Once any time has elapsed, neither mode can be picked any more.
        if (time > 0) {
            button24.setEnabled(false);
            button45.setEnabled(false);
        }

        progress24.setEnabled(!time24Mode);

        progress45.setSelected(time45Mode);
        progress45.setEnabled(!time45Mode);

        // Plays only when a broadcast started it and no tap cancelled it. Otherwise the still
        // frame follows whether the timer is running.
        if (isAnimationRunning && !isAnimationCancelled) {
            buttonWBAnimation.start();
        } else {
            buttonWBAnimation.selectDrawable(isActive() && !isPaused() ? 1 : 0);
            buttonWBAnimation.stop();
        }

        if (time24Mode) {
            runMode24(time);
        } else if (time45Mode) {
            runMode45(time);
        } else {
            layout24.setVisibility(View.VISIBLE);
            ViewUtils.changeLayoutWidth(layout24, 0.6f);

            layout45.setVisibility(View.VISIBLE);
            textTotalTime45.setVisibility(View.GONE);
            ViewUtils.changeLayoutWidth(layout45, 0.4f);

            // First phase of the combined view: both limits count down. For example, 12 h elapsed
            // sets progress24 to round(43,200,000 × 100 / 86,400,000) = 50.
            if (time < time24) {
                text24.setText(formatTime(time24 - time));
                text45.setText(formatTime(time45 - time));

                // End times are projected from now only while running, so a paused timer keeps the
                // values last set.
                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime24(System.currentTimeMillis() + (time24 - time));
                    setEndTime(System.currentTimeMillis() + (time45 - time));

                    if (getContext() != null) {
                        textEndTime45.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                }

                progress24.setProgress(Math.round(time * 100f / time24));
                progress45.setProgress(0);

                button24.setSelected(false);
                button45.setSelected(false);

                layoutReminder.setVisibility(View.GONE);
                layoutAlert.setVisibility(View.GONE);

            } else if (time < time45 && time >= time24) {
                text24.setText(formatTime(0));
                text45.setText(formatTime(time45 - time));

                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime24(0);
                    setEndTime(System.currentTimeMillis() + (time45 - time));

                    textEndTime45.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }

                progress24.setProgress(100);
                progress45.setProgress(Math.round((time - time24) * 100f / (time45 - time24)));

                button24.setSelected(true);
                button45.setSelected(false);

                layoutReminder.setVisibility(View.VISIBLE);
                buttonReminder.setText(formatTime(time45 - time));
                layoutAlert.setVisibility(View.GONE);

            } else if (time >= time45) {
                text24.setText(formatTime(0));
                text45.setText(formatTime(0));

                setEndTime24(0);
                setEndTime(0);

                progress24.setProgress(100);
                progress45.setProgress(100);

                button24.setSelected(true);
                button45.setSelected(true);

                layoutReminder.setVisibility(View.GONE);
                layoutAlert.setVisibility(View.VISIBLE);
                buttonAlert.setText(formatTime(calculateTime()));
            }

            progress45.setSelected(beepEnd24);
        }
    }

    /**
     * 24 h only: the 45 panel is hidden and the 24 panel fills the width. Past the limit, the end
     * time is cleared and the alert shows the total elapsed time.
     */
    private void runMode24(final long time) {
        layout45.setVisibility(View.GONE);
        textTotalTime.setVisibility(View.VISIBLE);
        ViewUtils.changeLayoutWidth(layout24, 1f);

        if (time < time24) {
            text24.setText(formatTime(time24 - time));

            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime24(System.currentTimeMillis() + (time24 - time));
            }

            progress24.setProgress(Math.round(time * 100f / time24));

            button24.setSelected(false);
            beepEnd24 = false;

            layoutReminder.setVisibility(View.GONE);
            layoutAlert.setVisibility(View.GONE);

        } else {
            text24.setText(formatTime(0));

            setEndTime24(0);

            progress24.setProgress(100);

            button24.setSelected(true);

            layoutAlert.setVisibility(View.VISIBLE);
            buttonAlert.setText(formatTime(calculateTime()));
        }
    }

    /**
     * 45 h only: the bar runs over the full 45 h from zero, unlike the combined view, and the
     * end-time label turns red whenever a context is present.
     */
    private void runMode45(final long time) {
        layout24.setVisibility(View.GONE);
        textTotalTime45.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            textEndTime45.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }

        ViewUtils.changeLayoutWidth(layout45, 1f);

        if (time < time45) {
            text45.setText(formatTime(time45 - time));

            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime(System.currentTimeMillis() + (time45 - time));
            }

            button45.setSelected(false);
            progress45.setProgress(Math.round(time * 100f / time45));

            layoutAlert.setVisibility(View.GONE);

        } else {
            text45.setText(formatTime(0));

            setEndTime(0);

            progress45.setProgress(100);

            button45.setSelected(true);

            layoutAlert.setVisibility(View.VISIBLE);
            buttonAlert.setText(formatTime(calculateTime()));
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is detached are dropped, since the code below
        // uses views and the context.
        if (!isAdded()) {
            return;
        }

        super.onReceive(context, intent);

        // Projected end times are blanked whenever the timer is not running, including when its
        // state is unknown.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime24.setText("");
            textEndTime45.setText("");
        }

        if (intent.getAction().equals("com.alretia.BUTTON_WB_ANIMATE")) {
            // A stop clears the cancelled flag so that a later start request can play again, and
            // it restores the frame for the current state.
            if (intent.getBooleanExtra(EXTRA_WB_TIMER_ANIMATION_STOP, true)) {
                setAnimationCancelled(false);
                buttonWBAnimation.stop();
                setAnimationRunning(false);
                buttonWBAnimation.selectDrawable(!isActive || isPaused ? 0 : 1);
            } else if (!isAnimationRunning && !isAnimationCancelled) {
                buttonWBAnimation.start();
                setAnimationRunning(true);
            }

            updateUI();
        }
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        // Boolean.parseBoolean turns a missing value into false, so absent keys mean no mode and
        // no animation.
        time24Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME24_MODE")));
        time45Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME45_MODE")));
        isAnimationRunning = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_RUNNING")));
        isAnimationCancelled = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_CANCELLED")));
    }
}
