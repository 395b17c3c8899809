/*
 * Shows a 24-hour countdown on one tile whose background gives the state: green while running,
 * black when stopped or paused, and a red animation in the last 30 minutes or once the time is
 * used up. onCreateView binds the views, registers the timer under the "TS" id, loads stored
 * state, installs the touch handlers and draws once. updateUI redraws from the elapsed time that
 * calculateTime returns. Both touch callbacks stop and clear the timer, and the first one then
 * starts it again from zero.
 */
package com.alretia.intexsofttahograf.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;

public class TachoshimFragment extends DebugTimerFragment {

    @BindView(R.id.text_view_fragment_tachoshim_timer)
    TextView timerTextView;
    @BindView(R.id.layout_fragment_tachoshim)
    FrameLayout rootLayout;

    /**
     * The current alert animation is kept so that any later background change can stop it first.
     */
    private AnimationDrawable animation;

    /**
     * Debug builds shorten the span to 24 s and the warning window to 3 s.
     */
    private final long time24 = App.isDebug() ? 24 * 1_000 : 24 * 60 * 60 * 1000;
    private final long timeWarning30 = App.isDebug() ? 3 * 1_000 : 30 * 60 * 1_000;
    private final long timeWarning5 = App.isDebug() ? 1 * 1_000 : 5 * 60 * 1_000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tachoshim, container, false);
        ButterKnife.bind(this, view);

        setTimerId("TS");
        initBroadcast();
        initTimerPreferences();

        timerTextView.setText("");

        initTouchListeners();
        updateUI();

        return view;
    }

    private void initTouchListeners() {
        rootLayout.setOnTouchListener(createOnTouchListener(
                () -> {
                    resetLockTimer();
                    setActive(false);

                    timerTextView.setText("");
                    setIndicatorBlack();
                    clearProperties();
                    setActive(true);
                    updateUI();
                },
                () -> {
                    resetLockTimer();
                    setActive(false);

                    timerTextView.setText("");
                    setIndicatorBlack();
                    clearProperties();
                    updateUI();
                },
                true));
    }

    @Override
    protected void updateUI() {
        final long time = calculateTime();

        // The warning test runs first, so the tile turns red with 30 minutes or less left whether
        // it is running, paused or stopped. For example, 85,000,000 ms elapsed of 86,400,000
        // leaves 1,400,000 ms, which is under 1,800,000.
        if (time24 - time <= timeWarning30 && time24 - time > 0) {
            timerTextView.setText(formatTime(time24 - time));
            setIndicatorAlert();
        } else if (time >= time24) {
            timerTextView.setText(formatTime(0));
            setIndicatorAlert();
        } else if (isActive != null && isActive && !isPaused) {
            timerTextView.setText(formatTime(time24 - time));
            setIndicatorGreen();
        } else {
            // The text stays blank until some time has elapsed, and after that it shows the time
            // remaining on a black tile.
            timerTextView.setText(time == 0 ? "" : formatTime(time24 - time));
            setIndicatorBlack();
        }
    }

    private void setIndicatorGreen() {
        if (animation != null) {
            animation.stop();
        }
        rootLayout.setBackgroundResource(R.drawable.indicators_green);
    }

    private void setIndicatorBlack() {
        if (animation != null) {
            animation.stop();
        }
        rootLayout.setBackgroundResource(R.drawable.indicators_black);
    }

    private void setIndicatorAlert() {
        // The background is replaced before its drawable is cast, so the cast sees the animation
        // resource. The animation plays only while the timer runs, so a paused alert stays still.
        rootLayout.setBackgroundResource(R.drawable.alert_wt_red_animation);

        if (animation != null) {
            animation.stop();
        }

        animation = (AnimationDrawable) rootLayout.getBackground();
        if (isActive != null && isActive && !isPaused) {
            animation.start();
        }
    }
}
