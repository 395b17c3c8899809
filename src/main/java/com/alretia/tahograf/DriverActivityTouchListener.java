/*
 * Turns touches on DriverActivity into navigation and screen-brightness changes, and stops any
 * custom user alarm on every touch. During a move, horizontal travel of more than a quarter of the
 * display width opens settings if the finger went left, or the main activity if it went right. The
 * started flag limits this to one opening per gesture; any action other than down or move sets it
 * back. Vertical travel is applied as brightness steps.
 */
package com.alretia.tahograf;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.alretia.tahograf.util.PermissionManager;
import com.alretia.tahograf.util.SoundManager;

public class DriverActivityTouchListener implements View.OnTouchListener {
    private Context context;
    private ContentResolver cResolver;

    private float down;
    private float up;

    private float left;
    private float right;

    private DriverActivity activity;

    private boolean started = true;
    private int displayHeight;
    private int minDistanceSwipe;

    /**
     * The context must be a DriverActivity, because the cast fails for any other context. On a
     * 1080 px wide display the swipe threshold is 270 px.
     */
    public DriverActivityTouchListener(Context ctx) {
        this.context = ctx;
        this.cResolver = context.getContentResolver();
        this.activity = (DriverActivity) context;

        displayHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        minDistanceSwipe = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 4;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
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

                float deltaY = down - up;
                float deltaX = left - right;
                // A positive deltaX means the finger moved left; the else branch can only be taken
                // when deltaX is below the negative threshold, meaning the finger moved right.
                if (deltaX > minDistanceSwipe && started) {
                    activity.openSettingsActivity();
                    started = false;

                } else if (Math.abs(deltaX) > minDistanceSwipe && started) {
                    started = false;
                    activity.openMainActivity();
                }
                // Percent of display height moved since the last applied move. For example, 480 px
                // up on a 1920 px display gives 25. What is applied moves the starting point on, so
                // the next move adds only its own part.
                int delta = (int) (deltaY / displayHeight * 100);
                setBrightness(delta);
                // Only whole percents are taken off, so small moves add up. For example, 10 px on
                // a 1920 px display gives 0 percent and leaves the start point where it is, until
                // the travel reaches about 19.2 px.
                down -= delta * displayHeight / 100f;
                return true;
            }
        }
        started = true;
        return false;
    }

    private void stopMusic() {
        SoundManager.getInstance().stopCustomUserAlarm();
    }

    public void setBrightness(int delta) {

            int curBrightnessValue = android.provider.Settings.System.getInt(
                    cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);

            // Each percent of travel changes brightness by 2 on the 0 to 255 scale. For example,
            // delta 25 with a current value of 100 gives 150, while delta -60 with a current value
            // of 100 gives -20, which is clamped to 0. A missing setting reads as 0.
            int brightness = (2 * delta) + curBrightnessValue;

            if (brightness < 0)
                brightness = 0;
            else if (brightness > 255)
                brightness = 255;

            ContentResolver cResolver = context.getContentResolver();

            PermissionManager permissionManager = new PermissionManager();
            // Without permission to write settings, the brightness is left unchanged and the
            // request goes to PermissionManager.settingPermission instead.
            if (permissionManager.canWriteSettings(context)) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            } else {
                permissionManager.settingPermission(context);
            }
        }

}
