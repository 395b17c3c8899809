/*
 * Passes every touch to a GestureDetector and calls onSwipeRightOrClicked for a single tap or for
 * a fling that ends more than SWIPE_THRESHOLD px to the right of where it began. The method does
 * nothing here, so users override it.
 */
package com.alretia.intexsofttahograf.util.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRightOrClicked for a swipe to the right or a tap on the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector follow the rest of the gesture and
                // report taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSwipeRightOrClicked();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // Only rightward travel counts. A fling from x 50 to x 160 (110 px) fires, while
                // leftward or shorter flings return false. The down event is checked because it
                // can be null.
                if (down != null && up.getX() - down.getX() > SWIPE_THRESHOLD) {
                    onSwipeRightOrClicked();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRightOrClicked() {
    }
}
