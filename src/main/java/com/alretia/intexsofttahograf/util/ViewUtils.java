/*
 * Helpers for the driver screen's views: sharing width by weight, animating a height, turning an
 * arrow to match a bar's state, checking the screen lock, and the dialog that adds time to a timer
 * or takes it off. The dialog reads its hour and minute pickers when a button is pressed, turns
 * them into milliseconds and passes them to a TimeChangingCallback together with the chosen
 * direction.
 */
package com.alretia.intexsofttahograf.util;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;

public class ViewUtils {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Hears the change chosen in the time-changing dialog: added when isIncrease, else taken off.
     */
    public interface TimeChangingCallback {
        void onTimeChanged(boolean isIncrease, long millis);
    }

    /**
     * Gives the layout that share of its parent's width; the parent is a horizontal LinearLayout.
     */
    public static void changeLayoutWidth(ConstraintLayout layout, float share) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // A width of 0 with a weight makes the LinearLayout share out its free width by weight;
        // for example, shares of 1 and 3 give a quarter and three quarters.
        params.width = 0;
        params.weight = share;
        layout.setLayoutParams(params);
    }

    public static void expand(View view, int height) {
        // The view must be visible before the animation starts, or the growing height would not
        // show.
        view.setVisibility(View.VISIBLE);
        animateHeight(view, height);
    }

    /**
     * The view stays visible here; only its height is animated down, for example to 0.
     */
    public static void collapse(View view, int height) {
        animateHeight(view, height);
    }

    private static void animateHeight(View view, int height) {
        // The animation starts from the height currently drawn, so a change made during another
        // animation goes on from where the view is. Each frame writes the value into the layout
        // params, which lays the view out again.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    /**
     * Turns the bar's arrow to point down when the bar is collapsed and up when it is expanded.
     */
    public static void rotate(ImageView view, Context context, boolean isCollapsed) {
        view.animate().rotation(isCollapsed ? 180f : 0f).setDuration(ANIMATION_DURATION).start();
    }

    public static boolean isScreenLocked() {
        // A missing KeyguardManager counts as unlocked.
        KeyguardManager keyguardManager = (KeyguardManager) App.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * Shows the timer's time and pickers for hours and minutes; the buttons add the picked time to
     * the timer or take it off.
     */
    public static void createTimeChangingDialog(Context context, LayoutInflater inflater,
                                                TimeChangingCallback callback, long time) {
        View view = inflater.inflate(R.layout.dialog_time_changing, null);
        ((TextView) view.findViewById(R.id.textview_dialog_time_changing_time)).setText(TimeUtils.getFormat(time, "HH:mm"));
        NumberPicker hours = view.findViewById(R.id.numberpicker_dialog_time_changing_hours);
        NumberPicker minutes = view.findViewById(R.id.numberpicker_dialog_time_changing_minutes);
        // With the picker's default minimum of 0, hours run from 0 to 23 and minutes from 0 to 59.
        hours.setMaxValue(23);
        minutes.setMaxValue(59);

        // Both buttons read the pickers at the moment they are clicked, so the values last picked
        // are the ones used.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.text_add_time, (d, which) ->
                        callback.onTimeChanged(true, getPickedMillis(hours, minutes)))
                .setNegativeButton(R.string.text_take_off_time, (d, which) ->
                        callback.onTimeChanged(false, getPickedMillis(hours, minutes)))
                .create();
        dialog.show();
    }

    private static long getPickedMillis(NumberPicker hours, NumberPicker minutes) {
        // For example, 2 h 30 min gives (120 + 30) * 60 * 1000 = 9,000,000 ms; the 60L keeps the
        // arithmetic in long.
        return (hours.getValue() * 60L + minutes.getValue()) * 60 * 1000;
    }
}
