/*
 * Counts accumulated time against a limit of 518400000 ms (144 hours; 14 seconds in debug builds)
 * and shows either the time left or the time already over the limit. onCreateView picks one of two
 * layouts by drive mode. It then wires the main button: a short press starts the timer or toggles
 * pause, and a long press starts it or stops and clears it. updateUI switches between reminder,
 * warning and alert panels by comparing the remaining time with timeWarning. It copies the same
 * text and state into a toggle widget on the host activity and sends local broadcasts that start
 * or stop a related animation.
 */
package com.alretia.tahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.ClosedRoadsActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.DebugTimerFragment;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.StringUtils;
import com.alretia.tahograf.util.view.AutoResizeTextView;

import java.util.Date;

public class IWBFragment extends DebugTimerFragment {
    private ImageButton buttonIWB;
    private TextView textTotalTime;
    private PercentRelativeLayout layout144, layoutReminder, layoutWarning, layoutAlert;
    private Button buttonReminder, buttonAlert;
    private ProgressBar progress144;
    private TextView textEndTime144;
    /**
     * Limit in milliseconds, compared against calculateTime() in updateUI.
     */
    private long time144;
    private AnimationDrawable alertAnimation, warningAnimation;
    private ImageView imageViewWarning;
    private AnimationDrawable toggleLayoutAnimation;
    private LinearLayout toggleIWBLayout;
    private TextView toggleIWBTextView;
    private AutoResizeTextView trafficBanButton;

    {
        // 518400000 ms is 144 hours; in debug builds 14000 ms is used, so the alert branch of
        // updateUI is reached after 14 seconds of running time.
        time144 = App.isDebug() ? 14000 : 518400000;
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonIWB;
    }

    /**
     * Установади текст для кнопки виджета
     */
    private void setIWBLayoutText(String timeText) {
        // The toggle views are looked up on the host activity in onActivityCreated, after
        // onCreateView has already called updateUI, and the host layout may not contain them.
        if (toggleIWBTextView != null) {
            toggleIWBTextView.setText(timeText);
        }
    }

    /**
     * true selects the animated red drawable that runToggleLayoutAnimation(true) later casts to
     * AnimationDrawable, so this call must come first; false selects the static drawable.
     */
    private void setIWBLayoutBackground(boolean show) {
        if (toggleIWBLayout != null) {
            if (show)
                toggleIWBLayout.setBackgroundResource(R.drawable.alert_red_animation);
            else
                toggleIWBLayout.setBackgroundResource(R.drawable.indicator_toggle_blue);
        }
    }

    /**
     * Besides passing the value to the base class, shows it as a date; 0 means there is no end
     * time and blanks the label.
     */
    protected void setEndTime(long value) {
        super.setEndTime(value);

        if (value == 0)
            textEndTime144.setText("");
        else
            textEndTime144.setText(StringUtils.dateToString(getContext(), new Date(value)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDriveMode();
        // driveMode is filled by initDriveMode just above; 0 chooses the default layout, any other
        // value the second one.
        if (driveMode == 0) {
            view = inflater.inflate(R.layout.fragment_iwb, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_iwb_second_mode, container, false);
        }

        initBroadcast();

        setTimerId("IWT");

        String driveModeProperty = PersistantStorage.getProperty("DRIVE_MODE");
        // Read separately from driveMode: only a stored value of exactly 1 counts, and a missing
        // property gives false.
        boolean isDriveMode2 = driveModeProperty != null &&
                Integer.valueOf(driveModeProperty) == 1;

        if (isDriveMode2) {
            PercentRelativeLayout relativeLayout = (PercentRelativeLayout) view.findViewById(R.id.timer_fragment_layout);
            relativeLayout.setSelected(true);
        }

        buttonIWB = (ImageButton) view.findViewById(R.id.iwb_button);
        trafficBanButton = (AutoResizeTextView) view.findViewById(R.id.wb_traffic_ban);
        textTotalTime = (TextView) view.findViewById(R.id.total_time_text);
        textEndTime144 = (TextView) view.findViewById(R.id.textview_fragment_iwb_end_time144);

        layout144 = (PercentRelativeLayout) view.findViewById(R.id.iwb_layout_144);
        progress144 = (ProgressBar) view.findViewById(R.id.iwb_progressbar144);
        progress144.setSelected(isDriveMode2);

        layoutReminder = (PercentRelativeLayout) view.findViewById(R.id.iwb_layout_reminder);
        buttonReminder = (Button) view.findViewById(R.id.iwb_button_reminder);

        layoutWarning = (PercentRelativeLayout) view.findViewById(R.id.iwb_layout_warning);
        imageViewWarning = (ImageView) view.findViewById(R.id.iwb_image_warning);
        // The warning image's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        warningAnimation = (AnimationDrawable) imageViewWarning.getBackground();

        layoutAlert = (PercentRelativeLayout) view.findViewById(R.id.iwb_layout_alert);
        buttonAlert = (Button) view.findViewById(R.id.iwb_button_alert);
        alertAnimation = (AnimationDrawable) buttonAlert.getBackground();

        // Short press: a null or false isActive counts as stopped and starts the timer. Otherwise
        // it toggles pause, mirrors "not paused" into the button selection and stops every
        // animation; updateUI starts the needed one again on its next pass.
        final View.OnTouchListener listener = createOnTouchListener(new Runnable() {
            @Override
            public void run() {
                if (isActive == null || !isActive) {
                    setActive(true);
                    buttonIWB.setSelected(true);
                } else {
                    setPaused(!isPaused);
                    buttonIWB.setSelected(!isPaused);

                    warningAnimation.stop();
                    alertAnimation.stop();
                    runToggleLayoutAnimation(false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Long press: starts a stopped timer. On a running one it stops, clears the stored
                // properties, broadcasts a stop request and redraws so the panels show the cleared
                // time.
                if (isActive == null || !isActive) {
                    setActive(true);
                    buttonIWB.setSelected(true);
                } else {
                    setActive(false);
                    clearProperties();
                    updateWBTimerAnimation(true);
                    updateUI();
                }
            }
        }, true);

        buttonIWB.setOnTouchListener(listener);

        final IWBFragment fragment = this;

        // Short and long presses on the traffic-ban view do the same thing.
        trafficBanButton.setOnTouchListener(createOnTouchListener(
                () -> fragment.openTrafficBanScreen(),
                () -> fragment.openTrafficBanScreen(),
                false
        ));

        initDebugButtons(App.isDebug());

        updateUI();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These widgets belong to the activity layout rather than this fragment's view, so they
        // are searched for there and may be null.
        toggleIWBTextView = (TextView) getActivity().findViewById(R.id.textview_layout_toggle_iwb);
        toggleIWBLayout = (LinearLayout) getActivity().findViewById(R.id.layout_activity_driver_toggle_iwb);
        setIWBLayoutBackground(false);

        // A host that has the toggle text view also gets the alternate background on this
        // fragment's view.
        if (toggleIWBTextView != null)
            view.setBackgroundResource(R.drawable.shape_black_second);
    }

    protected void updateUI() {

        long time = calculateTime();
        textTotalTime.setText(formatTime(time));

        // Example with the full limit: time = 500000000 leaves 18400000 ms. Progress is
        // round(100*500000000/518400000) = 96. The reminder panel shows if 18400000 is at least
        // timeWarning, otherwise the warning panel does.
        if (time < time144) {
            // The end time is recomputed only while running unpaused; when paused, onReceive
            // blanks the label instead.
            if (isActive != null && isPaused != null && isActive && !isPaused) {
                // Projected end is now plus the remaining time, so it shifts forward while the
                // timer is paused.
                long endTime144 = System.currentTimeMillis() + (time144 - time);
                setEndTime(endTime144);
            }

            progress144.setProgress(Math.round((100f * time) / time144));
            setIWBLayoutBackground(false);
            if ((time144 - time) >= timeWarning) {
                layoutReminder.setVisibility(View.VISIBLE);
                String timeText = formatTime(time144 - time);
                buttonReminder.setText(timeText);
                setIWBLayoutText(timeText);
                layoutWarning.setVisibility(View.GONE);
                warningAnimation.stop();
            } else {
                layoutAlert.setVisibility(View.GONE);
                alertAnimation.stop();
                runToggleLayoutAnimation(false);
                // The animation start is broadcast only on the transition into the warning state,
                // not on every refresh while the panel is already visible.
                if (layoutWarning.getVisibility() == View.GONE) {
                    updateWBTimerAnimation(false);
                }
                layoutWarning.setVisibility(View.VISIBLE);
                String timeText = formatTime(time144 - time);
                buttonReminder.setText(timeText);
                setIWBLayoutText(timeText);
                warningAnimation.start();
            }
            // The alert panel is hidden in both sub-branches while still under the limit.
            layoutAlert.setVisibility(View.GONE);
        } else if (time >= time144) {
            setEndTime(0);
            setIWBLayoutBackground(true);

            progress144.setProgress(100);
            layoutReminder.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();

            // As with the warning state, the broadcast goes out only when the alert panel first
            // appears, and only if the timer is not paused.
            if (layoutAlert.getVisibility() != View.VISIBLE && !isPaused)
                updateWBTimerAnimation(false);

            layoutAlert.setVisibility(View.VISIBLE);
            // Overrun past the limit; for example, in debug time 20000 shows 6000 ms.
            String timeText = formatTime(calculateTime() - time144);
            buttonAlert.setText(timeText);
            setIWBLayoutText(timeText);
            alertAnimation.start();
            runToggleLayoutAnimation(true);
        }
    }

    private void runToggleLayoutAnimation(boolean animating) {
        if (toggleIWBLayout != null) {
            if (animating) {
                // The drawable is kept so the stop branch stops this same instance even after the
                // background has been switched back to the static one.
                toggleLayoutAnimation = ((AnimationDrawable) toggleIWBLayout.getBackground());
                toggleLayoutAnimation.start();
            } else {

                if (toggleLayoutAnimation != null) toggleLayoutAnimation.stop();
            }
        }
    }

    protected void updateWBTimerAnimation(boolean stopAnimation) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.alretia.BUTTON_WB_ANIMATE");
        // true asks receivers to stop the animation, false is sent when a warning or alert state
        // begins.
        broadcast.putExtra("EXTRA_WB_TIMER_ANIMATION_STOP", stopAnimation);
        App.getLocalBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive while the fragment is detached, when its views and context cannot
        // be used.
        if (!isAdded())
            return;

        super.onReceive(context, intent);
        // Null states count as not running; in that case the projected end time no longer applies
        // and is blanked.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime144.setText("");
        }
    }

    private void openTrafficBanScreen() {
        // context is a field inherited from the base class.
        Intent intent = new Intent(context, ClosedRoadsActivity.class);
        startActivity(intent);
    }
}
