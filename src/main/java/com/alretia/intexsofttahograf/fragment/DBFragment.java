/*
 * Shows a timer with two limits, time9 and time11, as countdowns, progress bars, end-time labels
 * and an overrun alert, built on the shared timer state of SyncTimerFragment. Touching the main
 * button starts, pauses or resumes the timer through one runnable and stops and resets it through
 * the other. Touching button9 or button11 first picks a mode that shows only that limit. The
 * setters record mode and animation flags under timerId keys, and initTimerPreferences reads them
 * back. updateUI redraws everything from calculateTime after each state change and after each
 * animation broadcast handled in onReceive.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.SyncTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.ViewUtils;

import java.util.Date;

public class DBFragment extends SyncTimerFragment {

    /**
     * Boolean extra of the BUTTON_DB_ANIMATE broadcast; onReceive treats a missing extra as true,
     * which stops the animation.
     */
    public static final String EXTRA_DB_TIMER_ANIMATION_STOP = "EXTRA_DB_TIMER_ANIMATION_STOP";

    @BindView(R.id.db_button)
    ImageButton buttonDB;
    @BindView(R.id.db_layout_9)
    ConstraintLayout layout9;
    @BindView(R.id.db_text9)
    TextView text9;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.textview_fragment_db_end_time9)
    TextView textEndTime9;
    @BindView(R.id.db_progressbar9)
    ProgressBar progress9;
    @BindView(R.id.db_button9)
    TextView button9;

    @BindView(R.id.db_layout_11)
    ConstraintLayout layout11;
    @BindView(R.id.db_text11)
    TextView text11;
    @BindView(R.id.total_time_text11)
    TextView textTotalTime11;
    @BindView(R.id.textview_fragment_db_end_time11)
    TextView textEndTime11;
    @BindView(R.id.db_progressbar11)
    ProgressBar progress11;
    @BindView(R.id.db_button11)
    TextView button11;

    @BindView(R.id.db_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.db_button_alert)
    Button buttonAlert;

    private AnimationDrawable buttonDBAnimation;
    // 9 and 11 hour limits in milliseconds, shortened in debug builds
    private long time9 = App.isDebug() ? 27000L : 32400000L;
    private long time11 = App.isDebug() ? 44000L : 39600000L;
    /**
     * True while a broadcast has started the button animation; onReceive checks it so a start
     * request does not start the animation twice.
     */
    private boolean isAnimationRunning;
    /**
     * Set when a touch stops a running animation, so later start broadcasts are ignored until a
     * stop broadcast resets it.
     */
    private boolean isAnimationCancelled;
    /**
     * Mode flags choose the layout in updateUI; time9Mode is checked first, so if both were set
     * the time9 view would win.
     */
    private boolean time9Mode = false;
    private boolean time11Mode = false;
    /**
     * Wall-clock milliseconds at which time9 is reached; 0 means no end time is shown.
     */
    private long endTime9;
    private boolean beepEnd9;
    private boolean isWarningPlayed = false;

    /**
     * Updates the flag and records it under the same timerId key pair that initTimerPreferences
     * reads back.
     */
    protected void setAnimationRunning(boolean running) {
        isAnimationRunning = running;

        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_RUNNING"}, running);
    }

    /**
     * Same recording as setAnimationRunning, for the touch-cancel flag.
     */
    protected void setAnimationCancelled(boolean cancelled) {
        isAnimationCancelled = cancelled;

        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_CANCELLED"}, cancelled);
    }

    /**
     * Ignored while the timer is active, so a mode must be set before setActive(true) and cleared
     * after setActive(false); the touch handlers keep that order.
     */
    protected void setTime9Mode(boolean time9Mode) {
        if (isActive()) {
            return;
        }

        this.time9Mode = time9Mode;

        addProperty(new String[]{timerId, "TIME9_MODE"}, time9Mode);
    }

    /**
     * Same active-timer guard as setTime9Mode.
     */
    protected void setTime11Mode(boolean time11Mode) {
        if (isActive()) {
            return;
        }

        this.time11Mode = time11Mode;

        addProperty(new String[]{timerId, "TIME11_MODE"}, time11Mode);
    }

    protected long getEndTime9() {
        return endTime9;
    }

    protected void setEndTime9(long endTime) {
        this.endTime9 = endTime;

        // Zero clears the label instead of formatting the epoch.
        if (endTime == 0) {
            textEndTime9.setText("");
        } else {
            textEndTime9.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    /**
     * Keeps the base end time and mirrors it in the time11 label, with the same zero rule as
     * setEndTime9.
     */
    @Override
    protected void setEndTime(long endTime) {
        super.setEndTime(endTime);

        if (endTime == 0) {
            textEndTime11.setText("");
        } else {
            textEndTime11.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonDB;
    }

    /**
     * Binding must run before any view field is used, and the timer ids are set before updateUI so
     * the base state and recorded keys use these ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_db, container, false);
        ButterKnife.bind(this, view);

        initBroadcast();

        setTimerId("DB");
        setTimerSyncId("DB_SYNC");

        // The button background must be an AnimationDrawable or this cast throws; frame 1 is
        // selected while the timer runs unpaused, frame 0 otherwise.
        buttonDBAnimation = (AnimationDrawable) buttonDB.getBackground();
        buttonDBAnimation.setVisible(true, false);
        progress9.setEnabled(true);
        progress9.setSelected(true);
        button9.setEnabled(true);
        progress11.setSelected(false);
        progress11.setEnabled(true);
        button11.setEnabled(true);

        initTouchListeners();
        initDebugButtons(App.isDebug());
        updateUI();

        return view;
    }

    private void initTouchListeners() {
        View.OnTouchListener buttonListener = createOnTouchListener(() -> {

            // A touch cancels the broadcast-driven animation; the cancelled flag keeps onReceive
            // from restarting it.
            if (buttonDBAnimation.isRunning()) {
                buttonDBAnimation.stop();
                setAnimationRunning(false);
                setAnimationCancelled(true);
            }

            // A started timer toggles pause; otherwise the timer starts with no mode, which keeps
            // both limits on screen.
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonDB.setSelected(!isPaused);
                buttonDBAnimation.selectDrawable(!isPaused ? 1 : 0);
            } else {
                onRestTimerActive(true);
                setActive(true);
                // Mode buttons are locked while the timer runs, since setTime9Mode and
                // setTime11Mode would ignore them anyway.
                button9.setEnabled(false);
                button11.setEnabled(false);
                buttonDB.setSelected(true);
                buttonDBAnimation.selectDrawable(1);
            }
        }, () -> {
            // Only a running, unpaused timer needs to report the rest timer as off. A paused timer
            // already reported it when pausing. Taken before a mode is left, which stops the timer.
            boolean wasActive = isActive();

            if (time9Mode) {
                // setActive(false) must come before leaving the mode, or the guard in setTime9Mode
                // would keep the mode set.
                setActive(false);
                setTime9Mode(false);
                updateUI();
            } else if (time11Mode) {
                setActive(false);
                setTime11Mode(false);
                updateUI();
            }

            // Also stops a timer that was started without a mode.
            setActive(false);

            if (wasActive != isActive) {
                if (!isActive && !isPaused) {
                    onRestTimerActive(false);
                }
            }

            clearProperties();

            buttonDBAnimation.selectDrawable(0);
            updateUI();
            button9.setEnabled(true);
            button11.setEnabled(true);

            if (buttonDBAnimation.isRunning()) {
                buttonDBAnimation.stop();
                setAnimationRunning(false);
                setAnimationCancelled(true);
            } else {
                // Writes the unchanged flag again after clearProperties, so a cancel stays
                // recorded.
                setAnimationCancelled(isAnimationCancelled);
            }
        }, true);

        buttonDB.setOnTouchListener(buttonListener);

        // Used for both touch callbacks of button9: with the timer running it toggles pause like
        // the main button, otherwise it starts the timer in time9 mode.
        Runnable buttonListener9 = () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonDB.setSelected(!isPaused);
                buttonDBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                // The mode is set before setActive(true) because setTime9Mode is ignored once the
                // timer is active.
                setTime9Mode(true);
                setActive(true);
                updateUI();
                button9.setEnabled(false);
                button11.setEnabled(false);
                buttonDB.setSelected(true);
                buttonDBAnimation.selectDrawable(1);
            }
        };

        button9.setOnTouchListener(createOnTouchListener(buttonListener9, buttonListener9, true));

        // Mirror of buttonListener9 for time11 mode.
        Runnable buttonListener11 = () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonDB.setSelected(!isPaused);
                buttonDBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setTime11Mode(true);
                setActive(true);
                updateUI();
                button9.setEnabled(false);
                button11.setEnabled(false);
                buttonDB.setSelected(true);
                buttonDBAnimation.selectDrawable(1);
            }
        };

        button11.setOnTouchListener(createOnTouchListener(buttonListener11, buttonListener11, true));
    }

    @Override
    protected void updateUI() {
        long currentTime = calculateTime();

        // In time11 mode the elapsed time goes to the label inside layout11, which runMode11
        // shows; otherwise it goes to the shared label.
        if (time11Mode) {
            textTotalTime11.setText(formatTime(currentTime));
        } else {
            textTotalTime.setText(formatTime(currentTime));
        }

        // Once any time has accrued, neither mode can be picked.
        if (currentTime > 0) {
            button9.setEnabled(false);
            button11.setEnabled(false);
        }

        progress9.setEnabled(!time9Mode);
        progress11.setEnabled(!time11Mode);
        progress11.setSelected(time11Mode);

        // A stopped or touch-cancelled animation is replaced by the static frame matching the
        // timer state.
        if (!isAnimationRunning || isAnimationCancelled) {
            buttonDBAnimation.selectDrawable(isActive() && !isPaused() ? 1 : 0);
            buttonDBAnimation.stop();
        } else {
            buttonDBAnimation.start();
        }

        if (time9Mode) {
            runMode9(currentTime);
        } else if (time11Mode) {
            runMode11(currentTime);
        } else {
            // With no mode, both limits share the row at 60/40 width, and the elapsed time falls
            // into one of three phases.
            layout9.setVisibility(View.VISIBLE);
            ViewUtils.changeLayoutWidth(layout9, 0.6f);

            layout11.setVisibility(View.VISIBLE);
            textTotalTime11.setVisibility(View.GONE);
            ViewUtils.changeLayoutWidth(layout11, 0.4f);

            // Before time9, with the debug limits of 27000 and 44000 ms, 13500 ms elapsed shows
            // 13500 left for time9 and 30500 for time11, and progress9 is round(13500*100/27000) =
            // 50.
            if (currentTime < time9) {
                text9.setText(formatTime(time9 - currentTime));
                text11.setText(formatTime(time11 - currentTime));

                // End times are projected from now only while the timer runs unpaused; otherwise
                // onReceive clears the labels.
                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime9(System.currentTimeMillis() + (time9 - currentTime));
                    setEndTime(System.currentTimeMillis() + (time11 - currentTime));
                }

                progress9.setProgress(Math.round(currentTime * 100.f / time9));
                progress11.setProgress(0);
                button9.setSelected(false);
                button11.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
            } else if (currentTime < time11 && currentTime >= time9) {
                text9.setText(formatTime(0));
                text11.setText(formatTime(time11 - currentTime));

                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime9(0);
                    setEndTime(System.currentTimeMillis() + (time11 - currentTime));
                }

                progress9.setProgress(100);
                progress11.setProgress(Math.round((currentTime - time9) * 100.f / (time11 - time9)));
                button9.setSelected(true);
                button11.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
            } else if (currentTime >= time11) {
                text9.setText(formatTime(0));
                text11.setText(formatTime(0));
                setEndTime9(0);
                setEndTime(0);
                progress9.setProgress(100);
                progress11.setProgress(100);
                button9.setSelected(true);
                button11.setSelected(true);
                layoutAlert.setVisibility(View.VISIBLE);
                buttonAlert.setText(formatTime(calculateTime()));
            }
        }
    }

    /**
     * Shows only the time9 part, at full width; progress runs from zero to time9, and reaching it
     * shows the alert with the elapsed time.
     */
    private void runMode9(long currentTime) {
        layout11.setVisibility(View.GONE);
        ViewUtils.changeLayoutWidth(layout9, 1f);

        if (currentTime < time9) {
            text9.setText(formatTime(time9 - currentTime));

            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime9(System.currentTimeMillis() + (time9 - currentTime));
            }

            progress9.setProgress(Math.round(currentTime * 100.f / time9));
            button9.setSelected(false);
            layoutAlert.setVisibility(View.GONE);
        } else {
            text9.setText(formatTime(0));
            setEndTime9(0);
            progress9.setProgress(100);
            button9.setSelected(true);
            layoutAlert.setVisibility(View.VISIBLE);
            buttonAlert.setText(formatTime(calculateTime()));
        }
    }

    /**
     * Progress spans all of time11 from zero, unlike the no-mode view where it starts at time9:
     * 11000 ms of the debug 44000 gives 25.
     */
    private void runMode11(long currentTime) {
        layout9.setVisibility(View.GONE);
        textTotalTime11.setVisibility(View.VISIBLE);
        ViewUtils.changeLayoutWidth(layout11, 1f);

        if (currentTime < time11) {
            text11.setText(formatTime(time11 - currentTime));

            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime(System.currentTimeMillis() + (time11 - currentTime));
            }

            progress11.setProgress(Math.round(currentTime * 100.f / time11));
            button11.setSelected(false);
            layoutAlert.setVisibility(View.GONE);
        } else {
            text11.setText(formatTime(0));
            setEndTime(0);
            progress11.setProgress(100);
            button11.setSelected(true);
            layoutAlert.setVisibility(View.VISIBLE);
            buttonAlert.setText(formatTime(calculateTime()));
        }
    }

    /**
     * Boolean.parseBoolean gives false for a missing or unrecognised value, so with nothing
     * recorded no mode and no animation are restored.
     */
    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        time9Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME9_MODE")));
        time11Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME11_MODE")));
        isAnimationRunning = Boolean.parseBoolean(
                PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_RUNNING")));
        isAnimationCancelled = Boolean.parseBoolean(
                PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_CANCELLED")));
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive while the fragment is detached, when getContext returns null.
        if (!isAdded()) {
            return;
        }

        super.onReceive(context, intent);

        // A stopped or paused state clears both end-time labels; updateUI refills them only while
        // the timer runs.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime9.setText("");
            textEndTime11.setText("");
        }

        String action = intent.getAction();

        if (action.equals("com.alretia.BUTTON_DB_ANIMATE")) {
            boolean stop = intent.getBooleanExtra(EXTRA_DB_TIMER_ANIMATION_STOP, true);

            if (stop) {
                // A stop clears the touch cancel, so the next start broadcast is obeyed again.
                setAnimationCancelled(false);
                buttonDBAnimation.stop();
                setAnimationRunning(false);
                buttonDBAnimation.selectDrawable(isActive && !isPaused ? 1 : 0);
            } else if (!isAnimationRunning && !isAnimationCancelled) {
                buttonDBAnimation.start();
                setAnimationRunning(true);
            }
            updateUI();
        }
    }
}
