/*
 * Counts down a fixed limit for the timer with id "DB9" and drives a start/pause button, a
 * progress bar, the remaining time, the expected end time and an alert panel that appears once the
 * limit is reached. onCreateView binds the views, sets the ids, attaches the button's two touch
 * callbacks and calls updateUI, which redraws everything from calculateTime(). Touches and
 * broadcasts also call updateUI. The button background is an AnimationDrawable where frame 1 marks
 * a running timer and frame 0 an idle or paused one. Broadcasts start its blinking and touches
 * stop it, and both flags are written under timerId-scoped keys that initTimerPreferences reads
 * back.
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

import java.util.Date;

public class DBSecondModeFragment extends SyncTimerFragment {
    @BindView(R.id.db_button)
    ImageButton buttonDB;
    @BindView(R.id.db_layout_9)
    ConstraintLayout layout9;
    @BindView(R.id.db_text9)
    TextView text9;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.textview_fragment_db_seconde_mode_end_time9)
    TextView textEndTime9;

    @BindView(R.id.db_progressbar9)
    ProgressBar progress9;
    @BindView(R.id.db_button9)
    TextView button9;
    @BindView(R.id.db_layout_warning)
    ConstraintLayout layoutWarning;
    @BindView(R.id.db_button_warning)
    Button buttonWarning;
    @BindView(R.id.db_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.db_button_alert)
    Button buttonAlert;
    @BindView(R.id.timer_fragment_layout)
    ConstraintLayout linearLayout;

    private AnimationDrawable buttonDBAnimation;
    private AnimationDrawable warningAnimation;
    /**
     * Limit in milliseconds: 9 * 60 * 60 * 1000 = 32,400,000 ms (nine hours), or 27,000 ms when
     * App.isDebug() is true; it is fixed when the fragment is constructed.
     */
    private long time9 = App.isDebug() ? 27000 : 9 * 60 * 60 * 1000;
    /**
     * True while a broadcast has started the button blinking.
     */
    private boolean isAnimationRunning;
    /**
     * True once a touch has stopped the blinking; it blocks later start broadcasts until a stop
     * broadcast clears it.
     */
    private boolean isAnimationCancelled;

    /**
     * Keeps the field and its stored copy in step; the key includes timerId, so timerId must
     * already be set.
     */
    protected void setAnimationRunning(boolean animationRunning) {
        isAnimationRunning = animationRunning;
        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_RUNNING"}, animationRunning);
    }

    protected void setAnimationCancelled(boolean animationCancelled) {
        isAnimationCancelled = animationCancelled;
        addProperty(new String[]{timerId, "IS_BUTTON_ANIMATION_CANCELLED"}, animationCancelled);
    }

    /**
     * A value of 0 means no end time and blanks the label instead of formatting the epoch.
     */
    @Override
    protected void setEndTime(long endTime) {
        super.setEndTime(endTime);
        if (endTime == 0) {
            textEndTime9.setText("");
        } else {
            textEndTime9.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonDB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_db_second_mode, container, false);
        ButterKnife.bind(this, view);

        // Both ids are set before the listeners and updateUI run, because the flag setters build
        // their storage keys from timerId.
        setTimerSyncId("DB_SYNC");
        initBroadcast();
        setTimerId("DB9");
        linearLayout.setSelected(true);
        // The layout must give db_button an AnimationDrawable background, or this cast throws.
        buttonDBAnimation = (AnimationDrawable) buttonDB.getBackground();
        buttonDBAnimation.setVisible(true, false);
        progress9.setSelected(true);
        progress9.setEnabled(false);
        button9.setEnabled(false);
        warningAnimation = (AnimationDrawable) buttonWarning.getBackground();

        initTouchListeners();
        initDebugButtons(App.isDebug());
        updateUI();

        return view;
    }

    private void initTouchListeners() {
        // First callback: any running blink is stopped and marked cancelled. Then an active timer
        // toggles pause with the frame following the new state, and an inactive one is started on
        // frame 1.
        View.OnTouchListener listener = createOnTouchListener(() -> {
            if (buttonDBAnimation.isRunning()) {
                buttonDBAnimation.stop();
                setAnimationRunning(false);
                setAnimationCancelled(true);
            }
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                onRestTimerActive(!isPaused);
                buttonDB.setSelected(!isPaused);
                buttonDBAnimation.selectDrawable(isPaused ? 0 : 1);
            } else {
                onRestTimerActive(true);
                setActive(true);
                buttonDB.setSelected(true);
                buttonDBAnimation.selectDrawable(1);
            }
        }, () -> {
            if (isActive != null && isActive) {
                onRestTimerActive(false);
                setActive(false);
                clearProperties();
                buttonDBAnimation.selectDrawable(0);
                updateUI();
            } else {
                onRestTimerActive(true);
                setActive(true);
                buttonDBAnimation.selectDrawable(1);
            }
            if (buttonDBAnimation.isRunning()) {
                setAnimationCancelled(true);
                buttonDBAnimation.stop();
                setAnimationRunning(false);
            } else {
                // With no blink running, the cancelled flag is written again with its current
                // in-memory value.
                setAnimationCancelled(isAnimationCancelled);
            }
        }, true);
        buttonDB.setOnTouchListener(listener);
    }

    /**
     * Redraws from the elapsed time: the blink state, then either the countdown below the limit or
     * the alert at or past it.
     */
    @Override
    protected void updateUI() {
        long time = calculateTime();
        textTotalTime.setText(formatTime(time));

        if (isAnimationRunning && !isAnimationCancelled) {
            buttonDBAnimation.start();
        } else {
            // When not blinking, the frame shows the state: 1 when active and unpaused, otherwise
            // 0.
            buttonDBAnimation.selectDrawable(isActive() && !isPaused() ? 1 : 0);
            buttonDBAnimation.stop();
        }

        if (time < time9) {
            text9.setText(formatTime(time9 - time));
            // The end time is recomputed only while the timer runs, so a paused timer keeps its
            // previous label.
            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime(System.currentTimeMillis() + (time9 - time));
            }
            // Example with the 32,400,000 ms limit: time = 8,100,000 gives progress
            // round(810,000,000 / 32,400,000) = 25, and 24,300,000 ms (6 h 45 min) remain.
            progress9.setProgress(Math.round(time * 100.0F / time9));
            button9.setSelected(false);
            layoutAlert.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.GONE);
        } else if (time >= time9) {
            text9.setText(formatTime(0));
            progress9.setProgress(100);
            button9.setSelected(true);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();
            layoutAlert.setVisibility(View.VISIBLE);
            buttonAlert.setText(formatTime(calculateTime()));
        }
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.parseBoolean returns false for null or anything other than "true" (ignoring
        // case), so a timer with nothing stored is neither blinking nor cancelled.
        isAnimationRunning = Boolean.parseBoolean(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_RUNNING")));
        isAnimationCancelled = Boolean.parseBoolean(PersistantStorage.getProperty(
                PersistantStorage.getPropertyName(timerId, "IS_BUTTON_ANIMATION_CANCELLED")));
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Returns early when the fragment is detached, since getContext() and the bound views may
        // then be absent.
        if (!isAdded()) {
            return;
        }

        super.onReceive(context, intent);

        // Blanks the end time whenever the timer is not known to be running, including while its
        // state is still null.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime9.setText("");
        }

        if (intent.getAction().equals("com.alretia.BUTTON_DB_ANIMATE")) {
            // The stop extra defaults to true, so an intent without it stops the blink.
            if (intent.getBooleanExtra("EXTRA_DB_TIMER_ANIMATION_STOP", true)) {
                // Clearing the cancelled flag on stop lets a later start broadcast blink again.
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
