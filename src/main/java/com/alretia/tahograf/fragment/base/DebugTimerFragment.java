/*
 * Timer layer that reports each start, stop, pause and resume to DriverActivity's active-timer
 * count, except for the timer with id "SB", which keeps the inherited behaviour. Its setActive and
 * setPaused store the same fields as the base class. onResume reloads the stored state and turns
 * the warning threshold into milliseconds. initDebugButtons either wires three debug controls to
 * start, stop and pause or hides them.
 */
package com.alretia.tahograf.fragment.base;

import android.view.View;
import android.widget.Button;

import com.alretia.tahograf.App;
import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;

public abstract class DebugTimerFragment extends LongClickFragment {

    @Override
    protected void setActive(Boolean isActive) {
        // "SB" hands the call to the parent and returns, so it never changes the count.
        if (timerId.equals("SB")) {
            super.setActive(isActive);
            return;
        }

        // The count changes only when the state actually changes, so setting the same value twice
        // is not counted twice.
        if (this.isActive != isActive) {
            DriverActivity.setActiveTimersCount(isActive);
        }

        this.isActive = isActive;
        setPaused(false);

        // setPaused(false) above has just stamped the current clock as the start time, so this
        // reset normally runs, zeroing start, elapsed and total before an active timer gets a
        // fresh start.
        if (startTime != 0L) {
            setStartTime(0L);
            setElapsedTime(0L);
            setTotalTime(0L);
        }

        if (this.isActive) {
            setStartTime(System.currentTimeMillis());
        }
        addProperty(new String[]{timerId, "IS_ACTIVE"}, this.isActive.booleanValue());
    }

    @Override
    protected void setPaused(Boolean isPaused) {
        if (timerId.equals("SB")) {
            super.setPaused(isPaused);
            return;
        }

        // Resuming adds one to the count, and pausing removes one.
        if (this.isPaused != isPaused) {
            DriverActivity.setActiveTimersCount(!isPaused);
        }

        this.isPaused = isPaused;
        // Time run since the last start is folded into the total before elapsed is zeroed, e.g.
        // total 60000 and elapsed 5000 become total 65000 and elapsed 0.
        setTotalTime(totalTime + elapsedTime);
        setElapsedTime(0L);

        if (!this.isPaused) {
            setStartTime(System.currentTimeMillis());
        }

        if (getTimerButton() != null) {
            getTimerButton().setSelected(isActive && !this.isPaused);
        }
        addProperty(new String[]{timerId, "IS_PAUSED"}, this.isPaused.booleanValue());
    }


    @Override
    public void onResume() {
        super.onResume();

        initTimerPreferences();
        // initTimerPreferences loads timeWarning in minutes, and it must run first: 30 becomes
        // 1800000 ms here, while debug builds use a fixed 7000 ms.
        timeWarning = App.isDebug() ? 7000L : timeWarning * 60 * 1000L;

        updateUI();
    }

    protected void initDebugButtons(boolean visible) {
        final Button startButton = (Button) view.findViewById(R.id.startButton);
        final Button stopButton = (Button) view.findViewById(R.id.stopButton);
        final Button pauseButton = (Button) view.findViewById(R.id.pauseButton);

        if (visible) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActive(true);
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop deactivates the timer and then removes its stored properties, so the
                    // values setActive has just written are dropped as well.
                    setActive(false);
                    clearProperties();
                    updateUI();
                }
            });

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPaused(!isPaused);
                }
            });

        } else {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
        }
    }
}
