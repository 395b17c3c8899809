/*
 * Changes the inherited active and paused transitions so that each real change of state is
 * reported to DriverActivity's running-timer count, except for the timer with id "SB", which keeps
 * the base behaviour. It also wires the debug start, stop and pause buttons. onResume reloads
 * stored state and converts timeWarning to milliseconds before redrawing.
 */
package com.alretia.intexsofttahograf.fragment.base;

import android.view.View;
import android.widget.Button;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;

public abstract class DebugTimerFragment extends LongClickFragment {

    @Override
    protected void setActive(Boolean active) {
        // The "SB" timer defers entirely to the base setter and never touches the running-timer
        // count.
        if (timerId.equals("SB"))  {
            super.setActive(active);
            return;
        }
        // The count is updated only when the flag actually changes, so calling setActive(true)
        // twice counts once.
        if (isActive != active) {
            DriverActivity.setActiveTimersCount(active);
        }
        this.isActive = active;
        setPaused(false);

        // Unlike the base setter, the three times are zeroed only when a start time exists.
        if (startTime != 0) {
            setStartTime(0);
            setElapsedTime(0);
            setTotalTime(0);
        }

        if (isActive) {
            setStartTime(System.currentTimeMillis());
        }

        addProperty(new String[] {timerId, "IS_ACTIVE"}, isActive);
    }

    @Override
    protected void setPaused(Boolean paused) {
        if (timerId.equals("SB"))  {
            super.setPaused(paused);
            return;
        }

        // Passes !paused: pausing reports one timer fewer, resuming one more.
        if (isPaused != paused) {
            DriverActivity.setActiveTimersCount(!paused);
        }
        this.isPaused = paused;
        // Folds the running segment into the total, e.g. total 60000 and elapsed 5000 become total
        // 65000 and elapsed 0.
        setTotalTime(totalTime + elapsedTime);
        setElapsedTime(0);

        if (!isPaused) {
            setStartTime(System.currentTimeMillis());
        }

        if (getTimerButton() != null) {
            getTimerButton().setSelected(isActive && !isPaused);
        }

        addProperty(new String[] {timerId, "IS_PAUSED"}, isPaused);
    }

    @Override
    public void onResume() {
        super.onResume();

        initTimerPreferences();
        // initTimerPreferences reloads timeWarning in minutes on every resume, so the conversion
        // runs on a fresh value: 30 becomes 1800000 ms, while debug mode always uses 7 seconds.
        timeWarning = App.isDebug() ? 7 * 1000 : timeWarning * 60 * 1000;
        updateUI();
    }

    /**
     * Init Debug Buttons.
     * @param isDebug   Boolean
     */
    protected void initDebugButtons(final boolean isDebug) {
        final Button startButton = view.findViewById(R.id.startButton);
        final Button stopButton = view.findViewById(R.id.stopButton);
        final Button pauseButton = view.findViewById(R.id.pauseButton);

        if (isDebug) {
            startButton.setOnClickListener(view -> setActive(true));

            // Stop deactivates the timer, then deletes its stored properties before redrawing.
            stopButton.setOnClickListener(view -> {
                setActive(false);
                clearProperties();
                updateUI();
            });

            pauseButton.setOnClickListener(view -> setPaused(!isPaused));
        } else {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
        }
    }
}
