/*
 * Counts down a 28-day period and shows the whole days left, counting the current day. The panel
 * is green while running, black when idle or paused, and a red animation in the last 3 days and
 * after the period ends. A short tap clears the stored state and starts a new period; a long tap
 * clears it and leaves the timer inactive. State is kept under the timer id "DC".
 */
package com.alretia.tahograf.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.DebugTimerFragment;

public class DriverCardFragment extends DebugTimerFragment
{
    /**
     * 2,419,200,000 ms is 28 days; debug builds use 28 seconds.
     */
    private long time28 = App.isDebug() ? 28_000L : 2_419_200_000L;
    private long timeWarning = App.isDebug() ? 3000L : 259_200_000L;    // 3 days

    private RelativeLayout rootLayout;
    private TextView timerTextView;
    private AnimationDrawable animation;

    private void setIndicatorGreen()
    {
        if(animation != null){
            animation.stop();
        }
        rootLayout.setBackgroundResource(R.drawable.indicators_green);
    }

    private void setIndicatorBlack()
    {
        if(animation != null){
            animation.stop();
        }
        rootLayout.setBackgroundResource(R.drawable.indicators_black);
    }

    /**
     * The animation is read back from the background after it is set, and is started only while
     * the timer is active and running.
     */
    private void setIndicatorAlert()
    {
        rootLayout.setBackgroundResource(R.drawable.alert_wt_red_animation);
        if(animation != null)
        {
            animation.stop();
        }
        animation = (AnimationDrawable) rootLayout.getBackground();

        if (isActive != null && isActive && !isPaused)
        {
            animation.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_driver_card, container, false);

        setTimerId("DC");

        initBroadcast();
        initTimerPreferences();

        rootLayout = view.findViewById(R.id.layout_fragment_driver_card);
        timerTextView = view.findViewById(R.id.text_view_fragment_driver_card_timer);

        timerTextView.setText("");

        Runnable shortClickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                resetLockTimer();
                setActive(false);
                timerTextView.setText("");
                setIndicatorBlack();
                clearProperties();
                setActive(true);
                updateUI();
            }
        };

        Runnable longClickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                resetLockTimer();
                setActive(false);
                timerTextView.setText("");
                setIndicatorBlack();
                clearProperties();
                updateUI();
            }
        };

        View.OnTouchListener touchListener = createOnTouchListener(shortClickRunnable, longClickRunnable, true);

        rootLayout.setOnTouchListener(touchListener);

        updateUI();

        return view;
    }

    @Override
    protected void updateUI()
    {
        long previouslyElapsedTime = calculateTime();

        // Example: 26 days elapsed leaves 2 days, within the 3-day window, so the text shows
        // formatTime of 2 days, "3", on the red animation.
        if (time28 - previouslyElapsedTime <= timeWarning && time28 - previouslyElapsedTime > 0)
        {
            timerTextView.setText(formatTime(time28 - previouslyElapsedTime));
            setIndicatorAlert();
        }
        else if (previouslyElapsedTime >= time28)
        {
            timerTextView.setText(formatTime(0));
            setIndicatorAlert();
        }
        else
        {
            if (isActive != null && isActive && !isPaused)
            {
                timerTextView.setText(formatTime(time28 - previouslyElapsedTime));
                setIndicatorGreen();
            }
            else
            {
                // A timer that has never run shows no number.
                timerTextView.setText(previouslyElapsedTime == 0 ? "" : formatTime(time28 - previouslyElapsedTime));
                setIndicatorBlack();
            }
        }
    }

    /**
     * Integer division drops partial days and the +1 counts the day in progress: 2 days 5 hours
     * gives "3", and 0 gives "1", so a finished period still reads 1.
     */
    @Override
    protected String formatTime(long milliseconds)
    {
        // Whole days, counting the current one
        return Long.toString(milliseconds / 86_400_000L + 1);
    }
}
