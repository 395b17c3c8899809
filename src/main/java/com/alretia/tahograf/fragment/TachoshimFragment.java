/*
 * A 24-hour countdown (24 seconds in debug builds) whose root layout is both the button and the
 * indicator. The indicator is green while running, black when stopped or paused, and an animated
 * red alert within the last 30 minutes and after expiry. A short press clears the timer and starts
 * it again from zero; a long press stops and clears it. updateUI picks the text and background
 * from the remaining time.
 */
package com.alretia.tahograf.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.DebugTimerFragment;

public class TachoshimFragment extends DebugTimerFragment {

    private FrameLayout rootLayout;
    private TextView timerTextView;
    private AnimationDrawable animation;
    private long time24;
    private long timeWarning30, timeWarning5;

    {
        // 86400000 ms is 24 hours; the thresholds are 30 and 5 minutes in normal builds.
        time24 = App.isDebug() ? 24000 : 86400000;
        timeWarning30 = App.isDebug() ? 3000 : 30 * 60 * 1000;
        timeWarning5 = App.isDebug() ? 1000 : 5 * 60 * 1000;
    }

    private void setIndicatorGreen() {
        if (animation != null)
            animation.stop();
        rootLayout.setBackgroundResource(R.drawable.indicators_green);
    }

    private void setIndicatorBlack() {
        if (animation != null)
            animation.stop();
        rootLayout.setBackgroundResource(R.drawable.indicators_black);
    }

    /**
     * The background is set before the cast, and the previous animation is stopped so only the
     * current drawable runs. It animates only while running unpaused.
     */
    private void setIndicatorAlert() {
        rootLayout.setBackgroundResource(R.drawable.alert_wt_red_animation);
        if (animation != null)
            animation.stop();
        animation = (AnimationDrawable) rootLayout.getBackground();
        if (isActive != null && isActive && !isPaused)
            animation.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tachoshim, container, false);
        // Set before initTimerPreferences so that call reads this timer's stored state.
        setTimerId("TS");
        initBroadcast();
        initTimerPreferences();

        rootLayout = (FrameLayout) view.findViewById(R.id.layout_fragment_tachoshim);
        timerTextView = (TextView) view.findViewById(R.id.text_view_fragment_tachoshim_timer);
        timerTextView.setText("");

        final View.OnTouchListener listener = createOnTouchListener(new Runnable() {
            @Override
            public void run() {
                // Короткое нажатие
                resetLockTimer();
                // Stopping, clearing and starting again makes the count restart from zero.
                setActive(false);
                timerTextView.setText("");
                setIndicatorBlack();
                clearProperties();
                setActive(true);
                updateUI();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Длинное нажатие
                resetLockTimer();
                setActive(false);
                timerTextView.setText("");
                setIndicatorBlack();
                clearProperties();
                updateUI();
            }
        }, true);

        rootLayout.setOnTouchListener(listener);
        updateUI();
        return view;
    }

    @Override
    protected void updateUI() {
        long time = calculateTime();

        // Example: time = 86000000 leaves 400000 ms (about 6.7 minutes), which falls inside the
        // 30-minute window, so the alert is shown.
        if (((time24 - time) <= timeWarning30) && ((time24 - time) > 0)) {
            if (((time24 - time) <= timeWarning5) && ((time24 - time) > 0)) {
                timerTextView.setText(formatTime(time24 - time));
                setIndicatorAlert();
            } else {
                timerTextView.setText(formatTime(time24 - time));
                setIndicatorAlert();
            }

        } else if (time >= time24) {
            // Expired: shows zero with the alert.
            timerTextView.setText(formatTime(0));
            setIndicatorAlert();
        } else if (isActive == null || !isActive || isPaused) {
            // A stopped timer with no time shows empty text.
            timerTextView.setText(time == 0 ? "" : formatTime(time24 - time));
            setIndicatorBlack();
        } else {
            timerTextView.setText(formatTime(time24 - time));
            setIndicatorGreen();
        }
    }
}
