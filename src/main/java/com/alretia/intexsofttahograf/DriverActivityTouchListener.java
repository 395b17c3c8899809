/*
 * Turns horizontal swipes into navigation. A press records the starting X, and each move compares
 * the current X with it. A swipe longer than a quarter of the display width opens settings if the
 * finger moved left, or the main screen if it moved right. Every touch event first silences the
 * custom user alarm.
 */
package com.alretia.intexsofttahograf;

import android.content.ContentResolver;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.alretia.intexsofttahograf.util.SoundManager;

public class DriverActivityTouchListener implements View.OnTouchListener {

    private ContentResolver cResolver;
    private Context context;
    private DriverActivity activity;

    private float left;
    private float right;
    private float up;
    private float down;

    private int displayHeight;
    private int minDistanceSwipe; // px

    private boolean started = true;

    /**
     * The context must be a DriverActivity, or the cast throws ClassCastException.
     */
    public DriverActivityTouchListener(Context context) {
        this.context = context;
        cResolver = context.getContentResolver();
        activity = (DriverActivity) context;
        displayHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1080 px wide display gives a threshold of 270 px.
        minDistanceSwipe = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 4;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        stopMusic();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                down = event.getY();
                left = event.getX();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                right = event.getX();
                up = event.getY();

                // Start X is in left and current X in right, so a positive value means a leftward
                // swipe. Start 800 and current 500 gives 300 > 270, which opens settings; current
                // 1100 gives -300, whose absolute value also passes, so the main screen opens.
                float deltaXRight = left - right;

                if (deltaXRight > minDistanceSwipe && started) {
                    activity.openSettingsActivity();
                    // The flag stays false until an event other than down or move arrives, so one
                    // gesture triggers at most one navigation.
                    started = false;
                }else if (Math.abs(deltaXRight) > minDistanceSwipe && started){
                    started = false;
                    activity.openMainActivity();
                }

                return true;

            }
            // Up, cancel and any other action re-arm the trigger and leave the event unconsumed.
            default: {
                started = true;
                return false;
            }
        }
    }

    private void stopMusic(){
        SoundManager.getInstance().stopCustomUserAlarm();
    }
}
