package com.alretia.intexsofttahograf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Test helpers: start screens as the app does and touch views as a driver would. */
final class Screens {

    private Screens() {
    }

    static DriverActivity driver(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverActivity.class)
                .putExtra(MainActivity.EXTRA_DRIVE_MODE, mode);
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(DriverActivity activity, int id) {
        return (T) activity.getSupportFragmentManager().findFragmentById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform's GPS reports a fix two seconds after the last one. */
    static void gpsFix(double latitude, double longitude, float speed) {
        pass(2000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setSpeed(speed);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the clock on at once: the timers see the time pass on their next tick. */
    static void jump(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** Lets that much time pass, running what falls due on the main thread. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the view for that long, as the timers' short (1-3 s) and long (over 3 s) presses. */
    static void hold(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN);
        pass(millis);
        touch(view, MotionEvent.ACTION_UP);
        idle();
    }

    /** Clicks and lets the click's follow-ups run (ButterKnife re-enables clicks on the main thread). */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void tap(View view) {
        hold(view, 50);
    }

    static void doubleTap(View view) {
        tap(view);
        pass(100);
        tap(view);
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags across the view by that share of its width: the driver screen's swipes go to its touch
     * listener, and a view without one (a seek bar) gets the drag itself.
     */
    static void swipe(View view, float share) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = listener != null ? 100 : view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + 50 * i, actions[i], x + (i > 0 ? share * view.getWidth() : 0), y, 0);
            if (listener != null) {
                listener.onTouch(view, event);
            } else {
                view.dispatchTouchEvent(event);
            }
        }
    }
}
