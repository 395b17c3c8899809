/*
 * Turns a press on a view into a short or a long command, depending on how long it is held, with
 * tones and beeps as feedback. A double tap opens a dialog that adds time to or subtracts time
 * from the timer's total. createOnTouchListener starts a tone on press, schedules two beeps on
 * mHandler, and cancels them on release or cancel. Helpers read the drive-timer and drive-mode
 * settings from PersistantStorage and reset DriverActivity's lock timer.
 */
package com.alretia.tahograf.fragment.base;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.SoundManager;
import com.alretia.tahograf.util.ToneUtils;
import com.alretia.tahograf.util.ViewUtils;

abstract public class LongClickFragment extends TimerFragment {
    /**
     * Thresholds are in milliseconds: a hold longer than 1000 ms and shorter than 3000 ms counts
     * as short, and a hold longer than 3000 ms counts as long.
     */
    protected final static int LONG_TIME_CLICK = 3000;
    protected final static int SHORT_TIME_CLICK = 1000;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP; every listener this fragment creates shares it.
     */
    protected long clickStartTime;
    protected Handler mHandler = new Handler();
    protected SoundManager soundManager;
    /**
     * Stays 0 until initDriveMode reads DRIVE_MODE.
     */
    protected int driveMode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        soundManager = SoundManager.getInstance();
    }

    protected View.OnTouchListener createOnTouchListener(final Runnable shortTimeRunnable, final Runnable longTimeRunnable, final boolean needShowTimerEditor) {
        return new View.OnTouchListener() {
            // Every event goes to the detector first, so a double tap can open the editor while
            // the hold-duration logic below still runs.
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (needShowTimerEditor)
                        showTimeChangingDialog();
                    return super.onDoubleTap(e);
                }
            });
            Runnable beepShortRunnable = null;
            Runnable beepLongRunnable = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                // For this view only the detector acts; no tone, beeps or callbacks run.
                if (v.getId() == R.id.textview_fragment_wt_drive_time) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ToneUtils.getInstance(getActivity()).startTone1();

                        clickStartTime = System.currentTimeMillis();
                        beepShortRunnable = new Runnable() {
                            public void run() {
                                ToneUtils.getInstance(getActivity()).beepShort();
                            }
                        };
                        // The beeps mark the moments the 1 s and 3 s thresholds are crossed while
                        // the view is held; release or cancel removes whichever beeps are still
                        // pending.
                        mHandler.postDelayed(beepShortRunnable, SHORT_TIME_CLICK);

                        beepLongRunnable = new Runnable() {
                            public void run() {
                                ToneUtils.getInstance(getActivity()).beepLong();
                            }
                        };
                        mHandler.postDelayed(beepLongRunnable, LONG_TIME_CLICK);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent stops the tone and the pending beeps,
                        // and runs neither callback.
                        ToneUtils.getInstance(getActivity()).stopTone1();
                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        ToneUtils.getInstance(getActivity()).stopTone1();

                        long clickEndTime = System.currentTimeMillis();
                        // Both comparisons are strict, so a hold under 1000 ms, or of exactly 1000
                        // or 3000 ms, runs nothing; a 2500 ms hold runs shortTimeRunnable and a
                        // 3500 ms hold runs longTimeRunnable.
                        if (clickEndTime - clickStartTime > SHORT_TIME_CLICK &&
                                clickEndTime - clickStartTime < LONG_TIME_CLICK) {

                            // The notification sound plays only when a callback was supplied.
                            if (shortTimeRunnable != null) {
                                shortTimeRunnable.run();
                                soundManager.playNotification();
                            }
                        } else if (clickEndTime - clickStartTime > LONG_TIME_CLICK) {
                            if (longTimeRunnable != null) {
                                longTimeRunnable.run();
                                soundManager.playNotification();
                            }
                        }

                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);
                        break;
                }
                return true;
            }
        };
    }

    protected void showTimeChangingDialog() {
        // An inactive timer is started and then paused at once, so the dialog edits a stopped
        // total.
        if (!isActive) {
            setActive(true);
            setPaused(true);
        }

        LongClickFragment fragment = this;
        ViewUtils.TimeChangingCallback timeChangingCallback = (boolean isAdd, long millis) -> {
            long oldTime = totalTime;
            // Subtracting more than the total clamps the result to 0, e.g. a total of 600000 minus
            // 900000 gives 0, and minus 100000 gives 500000.
            setTotalTime(isAdd ? totalTime + millis :
                    millis > totalTime ? 0 : totalTime - millis);

            // the drive timer also keeps the weekly total in step with the edit
            if (fragment.timerId.equals("DT")) {
                String totalWeekTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WEEK_TIMERS", "TOTAL_TIME"));
                long totalTimeMillis = totalWeekTime != null ? Long.valueOf(totalWeekTime) : 0L;
                // A subtraction larger than the old drive total takes away only that old total,
                // and the week total never drops below 0; e.g. week 5000000, old total 600000,
                // subtracting 900000 leaves the week at 4400000.
                fragment.addProperty(new String[]{"WEEK_TIMERS", "TOTAL_TIME"}, isAdd ? totalTimeMillis + millis :
                        millis > oldTime ? totalTimeMillis - (totalTimeMillis > oldTime ? oldTime : totalTimeMillis) :
                                totalTimeMillis - (totalTimeMillis > millis ? millis : totalTimeMillis));
            }
            updateUI();
        };
        // The dialog starts from the time on display, which is total plus elapsed.
        ViewUtils.createTimeChangingDialog(getContext(), getLayoutInflater(), timeChangingCallback, totalTime + elapsedTime);
    }

    protected boolean needShowEditor() {
        return true;
    }

    protected boolean isDriveTimeEnabled() {
        String isDriveTimeEnabled = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        // A missing setting counts as disabled.
        return isDriveTimeEnabled != null ? Boolean.valueOf(isDriveTimeEnabled) : false;
    }

    protected void initDriveMode() {
        String driveModeValue = PersistantStorage.getProperty("DRIVE_MODE");
        // Without a stored DRIVE_MODE the mode stays 0.
        this.driveMode = driveModeValue != null ? Integer.valueOf(driveModeValue) : 0;
    }

    protected void resetLockTimer() {
        FragmentActivity activity = getActivity();
        // Only a DriverActivity host gets its lock timer reset; any other host is left alone.
        if (activity instanceof DriverActivity) {
            DriverActivity driverActivity = (DriverActivity) activity;
            driverActivity.setLockTimer(0);
        }
    }
}
