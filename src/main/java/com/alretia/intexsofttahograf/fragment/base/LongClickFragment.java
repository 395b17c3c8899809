/*
 * Builds touch listeners for timer buttons that classify a press by how long it was held: between
 * one and three seconds runs the short callback, over three seconds the long one, and quicker
 * presses run nothing. While the button is down a tone plays, and beeps are posted on mHandler at
 * the one- and three-second marks so the user hears each threshold pass. Release or cancel stops
 * the tone and removes any beeps still pending. A double tap can open a dialog that edits the
 * timer's total time, also adjusting the stored weekly total for the "DT" timer.
 */
package com.alretia.intexsofttahograf.fragment.base;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.SoundManager;
import com.alretia.intexsofttahograf.util.ToneUtils;
import com.alretia.intexsofttahograf.util.ViewUtils;

/**
 * OnTouchListeners with short and long clicks for timer buttons.
 */
public abstract class LongClickFragment extends TimerFragment {

    /**
     * Bound to the looper of the thread that creates the fragment; it holds the pending beep
     * runnables.
     */
    protected Handler mHandler = new Handler();

    /**
     * Long Click Time.
     */
    protected static final int LONG_TIME_CLICK = 3000;

    /**
     * Short Click Time.
     */
    protected static final int SHORT_TIME_CLICK = 1000;

    /**
     * Start Time.
     */
    protected long clickStartTime;

    /**
     * Sound Manager.
     */
    protected SoundManager soundManager;

    /**
     * Drive Mode.
     */
    protected int driveMode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listeners play their confirmation sounds through this instance on release.
        soundManager = SoundManager.getInstance();
    }

    /**
     * Beep on short and long click.
     *
     * @param runnableShort     shortRunnable callback.
     * @param runnableLong      longRunnable callback.
     * @param needShowTimerEditor     show timer editor on double tap.
     * @return <code>OnTouchListener</code>
     */
    protected View.OnTouchListener createOnTouchListener(final Runnable runnableShort,
                                                         final Runnable runnableLong,
                                                         boolean needShowTimerEditor) {
        // Each listener keeps its own pair of beep runnables, so removal on release targets only
        // what this listener posted.
        return new View.OnTouchListener() {
            Runnable beepShortRunnable;
            Runnable beepLongRunnable;
            private GestureDetector gestureDetector = new GestureDetector(
                    getContext(),
                    new GestureDetector.SimpleOnGestureListener(){
                        public boolean onDoubleTap(MotionEvent e){
                            if (needShowTimerEditor) {
                                showTimeChangingDialog();
                            }
                            return super.onDoubleTap(e);
                        }
                    });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the gesture detector before the id check, so the drive-time
                // text view still opens the editor on double tap but never runs the hold logic.
                gestureDetector.onTouchEvent(event);
                if (v.getId() == R.id.textview_fragment_wt_drive_time) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ToneUtils.getInstance().startTone1();
                        // clickStartTime is a fragment field shared by every listener built here,
                        // so the latest press sets it.
                        clickStartTime = System.currentTimeMillis();

                        beepShortRunnable = () -> ToneUtils.getInstance().beepShort();
                        mHandler.postDelayed(beepShortRunnable, SHORT_TIME_CLICK);

                        beepLongRunnable = () -> ToneUtils.getInstance().beepLong();
                        mHandler.postDelayed(beepLongRunnable, LONG_TIME_CLICK);

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent stops the tone and the pending beeps,
                        // and runs neither callback.
                        ToneUtils.getInstance().stopTone1();
                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ToneUtils.getInstance().stopTone1();
                        long clickTime = System.currentTimeMillis();

                        // Both bounds are exclusive: a 2500 ms hold runs the short callback, 3200
                        // ms the long one, and 800 ms, exactly 1000 ms or exactly 3000 ms run
                        // nothing.
                        if ((clickTime - clickStartTime) > SHORT_TIME_CLICK && (clickTime - clickStartTime) < LONG_TIME_CLICK) {
                            if (runnableShort != null) {
                                runnableShort.run();
                                soundManager.playNotification();
                            }
                        } else if ((clickTime - clickStartTime) > LONG_TIME_CLICK){
                            if (runnableLong != null) {
                                runnableLong.run();
                                soundManager.playNotification();
                            }
                        }

                        // Removing both runnables stops beeps that have not played yet; removing
                        // one that already ran has no effect.
                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);

                        return true;
                }

                // Other actions, such as moves, are consumed too, so the view keeps receiving the
                // rest of the gesture.
                return true;
            }
        };
    }

    /**
     * Beep on short and long click.
     *
     * @param runnableShort         shortRunnable callback.
     * @param runnableLong          longRunnable callback.
     * @param needShowTimerEditor         show timer editor on double tap.
     * @param pScreenContext        Additional param for determing need to play different sound.
     * @param sameRunnables         Additional param for determing need to play different sound.
     * @return <code>OnTouchListener</code>
     */
    protected View.OnTouchListener createOnTouchListener(final Runnable runnableShort,
                                                         final Runnable runnableLong,
                                                         boolean needShowTimerEditor,
                                                         String pScreenContext,
                                                         Boolean sameRunnables) {
        // Same timing and beep handling as the overload above, but the confirmation sound is
        // chosen from the timer state before the callback runs, and the start sound can vary with
        // pScreenContext.
        return new View.OnTouchListener() {

            Runnable beepShortRunnable;
            Runnable beepLongRunnable;
            private GestureDetector gestureDetector = new GestureDetector(
                    getContext(),
                    new GestureDetector.SimpleOnGestureListener(){
                        public boolean onDoubleTap(MotionEvent e){
                            if (needShowTimerEditor) {
                                showTimeChangingDialog();
                            }
                            return super.onDoubleTap(e);
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                if (v.getId() == R.id.textview_fragment_wt_drive_time) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ToneUtils.getInstance().startTone1();
                        clickStartTime = System.currentTimeMillis();

                        beepShortRunnable = () -> ToneUtils.getInstance().beepShort();
                        mHandler.postDelayed(beepShortRunnable, SHORT_TIME_CLICK);

                        beepLongRunnable = () -> ToneUtils.getInstance().beepLong();
                        mHandler.postDelayed(beepLongRunnable, LONG_TIME_CLICK);

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ToneUtils.getInstance().stopTone1();
                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ToneUtils.getInstance().stopTone1();
                        // Captured before the callback so the sound reflects the state the press
                        // acted on, not the state the callback leaves.
                        boolean wasActive = isActive;
                        boolean wasPaused = isPaused;
                        long clickTime = System.currentTimeMillis();

                        if ((clickTime - clickStartTime) > SHORT_TIME_CLICK && (clickTime - clickStartTime) < LONG_TIME_CLICK) {
                            if (runnableShort != null) {
                                runnableShort.run();
                                // A short hold on a running timer plays the pause sound; an
                                // inactive or paused timer gets the start sound.
                                if (wasActive && !wasPaused){
                                    soundManager.playPause();
                                }
                                else {
                                    soundManager.playStartNotification(pScreenContext);
                                }
                            }
                        } else if ((clickTime - clickStartTime) > LONG_TIME_CLICK){
                            if (runnableLong != null) {
                                runnableLong.run();
                                // A long hold plays the start sound only for a timer that was
                                // inactive when sameRunnables is true; every other long hold plays
                                // the reset sound.
                                if (!wasActive && sameRunnables){
                                    soundManager.playStartNotification(pScreenContext);
                                }
                                else{
                                    soundManager.playReset();
                                }
                            }
                        }

                        mHandler.removeCallbacks(beepShortRunnable);
                        mHandler.removeCallbacks(beepLongRunnable);

                        return true;
                }

                return true;
            }
        };
    }

    /**
     * Show Dialog with setting new timer time.
     */
    protected void showTimeChangingDialog() {
        // An inactive timer is started and then paused, so editing begins with zeroed times and
        // nothing counting.
        if (!isActive) {
            setActive(true);
            setPaused(true);
        }

        final ViewUtils.TimeChangingCallback timeChangingCallback = (isIncrease, millis) -> {
            // Keeps the total from before the edit; the weekly adjustment below is measured
            // against it.
            long totalTime = this.totalTime;
            long weekTotalTime = 0;

            // A decrease never goes below zero: total 600000 minus 900000 gives 0, minus 200000
            // gives 400000.
            setTotalTime(isIncrease ? this.totalTime + millis : millis > this.totalTime ? 0 : this.totalTime - millis);

            if (timerId.equals("DT")) {
                final String tmpTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WEEK_TIMERS", "TOTAL_TIME"));
                if (tmpTime != null) {
                    weekTotalTime = Long.parseLong(tmpTime);
                }

                // The weekly total drops by what the timer actually lost, capped at the weekly
                // total: week 5000000, total 600000, decrease 900000 gives 5000000 - 600000 =
                // 4400000.
                final long newWeekTotalTime = isIncrease ? weekTotalTime + millis : weekTotalTime - (millis > totalTime ? Math.min(weekTotalTime, totalTime) : Math.min(weekTotalTime, millis));

                addProperty(new String[] {"WEEK_TIMERS", "TOTAL_TIME" }, newWeekTotalTime);
            }

            updateUI();
        };

        if(getContext() != null) {
            // The dialog starts from total plus elapsed, the time currently shown including the
            // running segment.
            ViewUtils.createTimeChangingDialog(getContext(), getLayoutInflater(), timeChangingCallback, totalTime + elapsedTime);
        }
    }

    protected boolean isDriveTimeEnabled(){
        final String tmpIsEnabledTimer = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        // A missing value, or any value other than "true" ignoring case, means disabled.
        return tmpIsEnabledTimer != null && Boolean.parseBoolean(tmpIsEnabledTimer);
    }

    protected void initDriveMode(){
        String tmpDriveMode = PersistantStorage.getProperty("DRIVE_MODE");
        // A missing value gives mode 0; a non-numeric one throws NumberFormatException.
        driveMode = tmpDriveMode != null ? Integer.parseInt(tmpDriveMode) : 0;
    }

    protected void resetLockTimer(){
        final FragmentActivity activity = getActivity();
        // The lock timer is reset only when the host is DriverActivity; other hosts are left
        // alone.
        if (activity instanceof DriverActivity) {
            ((DriverActivity) activity).setLockTimer(0);
        }
    }

    /**
     * Need to Show Editor
     * @return boolean
     */
    protected boolean needShowEditor() {
        // Defaults to true; subclasses override to hide the editor.
        return true;
    }
}
