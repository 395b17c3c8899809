/*
 * Runs a long countdown screen that measures accumulated time against a 144-hour limit, or 14
 * seconds in debug builds, and switches between reminder, warning and overtime-alert panels as the
 * limit nears and passes. Timer state such as active, paused and end time lives in
 * DebugTimerFragment. This class reads that state through calculateTime, isActive and isPaused,
 * and changes it through setActive, setPaused and clearProperties. onCreateView binds views,
 * registers for broadcasts and installs touch handlers, then calls updateUI to draw the first
 * state. Visual changes are also passed to an optional IWBListener and announced through an
 * animation broadcast on the app's LocalBroadcastManager.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.ClosedRoadsActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;
import com.alretia.intexsofttahograf.util.IWBListener;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.view.AutoResizeTextView;

import java.util.Date;

public class IWBFragment extends DebugTimerFragment {
    // 144 hours, shortened in debug builds
    private final long time144 = (App.isDebug()) ? 14000 : 518400000;

    /**
     * Optional host callback; every use below is null-checked, so the fragment runs without one.
     */
    IWBListener mIWBListener;

    @BindView(R.id.iwb_button)
    ImageButton buttonIWB;
    @BindView(R.id.wb_traffic_ban)
    AutoResizeTextView trafficBanButton;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.textview_fragment_iwb_end_time144)
    TextView textEndTime144;

    @BindView(R.id.iwb_layout_144)
    ConstraintLayout layout144;
    @BindView(R.id.iwb_progressbar144)
    ProgressBar progress144;

    @BindView(R.id.iwb_layout_reminder)
    ConstraintLayout layoutReminder;

    @BindView(R.id.iwb_button_reminder)
    Button buttonReminder;

    @BindView(R.id.iwb_layout_warning)
    ConstraintLayout layoutWarning;
    @BindView(R.id.iwb_image_warning)
    ImageView imageViewWarning;
    /**
     * Taken from the warning image's background in onCreateView and null until then, so updateUI
     * and the touch handlers must not run before that point.
     */
    private AnimationDrawable warningAnimation;

    @BindView(R.id.iwb_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.iwb_button_alert)
    Button buttonAlert;
    private AnimationDrawable alertAnimation;

    @Override
    protected ImageButton getTimerButton() {
        return buttonIWB;
    }

    @Override
    protected void setEndTime(long endTime) {
        super.setEndTime(endTime);
        if (endTime == 0L) {
            textEndTime144.setText("");
        } else {
            textEndTime144.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    public IWBFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // driveMode must be known before inflation because it picks between the standard layout
        // and the second-mode layout.
        initDriveMode();
        if (driveMode == 0) {
            view = inflater.inflate(R.layout.fragment_iwb, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_iwb_second_mode, container, false);
        }

        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this, view);
        initBroadcast();
        setTimerId("IWT");

        // DRIVE_MODE is read again from storage here; a missing value counts as first mode, and a
        // non-numeric value would make parseInt throw.
        String driverMode = PersistantStorage.getProperty("DRIVE_MODE");
        boolean isSecondMode = false;
        if (driverMode != null && Integer.parseInt(driverMode) == 1)
            isSecondMode = true;

        // The outer layout is only ever selected here, never deselected. The progress bar's
        // selection follows isSecondMode both ways.
        if (isSecondMode)
            view.findViewById(R.id.timer_fragment_layout).setSelected(isSecondMode);
        progress144.setSelected(isSecondMode);
        // Both backgrounds must be AnimationDrawables or these casts throw; they are captured once
        // so that every start and stop acts on the same instances.
        warningAnimation = (AnimationDrawable) imageViewWarning.getBackground();
        alertAnimation = (AnimationDrawable) buttonAlert.getBackground();

        initTouchListeners();

        initDebugButtons(App.isDebug());

        updateUI();
        return view;
    }

    public void setIWBListener(IWBListener pIWBListener) {
        mIWBListener = pIWBListener;
    }

    /**
     * When the timer is running, the first action flips pause, syncs the button's selected state
     * and stops both animations. The second action stops the timer, clears its stored properties,
     * broadcasts an animation stop and redraws. When isActive is null or false, either action
     * starts the timer instead.
     */
    private void initTouchListeners() {
        buttonIWB.setOnTouchListener(createOnTouchListener(() -> {
                    if (isActive != null && isActive) {
                        setPaused(!isPaused);
                        buttonIWB.setSelected(!isPaused);
                        warningAnimation.stop();
                        alertAnimation.stop();

                        if (mIWBListener != null)
                            mIWBListener.runToggleLayoutAnimation(false);

                    } else {
                        setActive(true);
                        buttonIWB.setSelected(true);
                    }
                }, () -> {
                    if (isActive != null && isActive) {
                        setActive(false);
                        clearProperties();
                        updateWBTimerAnimation(true);
                        updateUI();

                    } else {
                        setActive(true);
                        buttonIWB.setSelected(true);
                    }
                }, true)
        );

        // The traffic-ban button opens the same screen from both of its actions.
        trafficBanButton.setOnTouchListener(createOnTouchListener(this::openTrafficBanScreen, this::openTrafficBanScreen, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a listener nothing changes here, including the landscape background.
        if (mIWBListener != null) {
            mIWBListener.setIWBLayoutBackground(false);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                view.setBackgroundResource(R.drawable.shape_black_second);
        }
    }

    @Override
    protected void updateUI() {
        // totalTime is taken once and decides the branch below, so all panels are chosen from the
        // same reading.
        long totalTime = calculateTime();
        textTotalTime.setText(formatTime(totalTime));

        // Before the limit. For example, in a normal build with 100 hours used, 44 hours remain,
        // the end time becomes now plus 44 hours, and progress is round(100*100/144) = 69.
        if (totalTime < time144) {
            if (isActive != null && isPaused != null) {
                // The end time is refreshed only while running; when paused or stopped the last
                // value stays, and onReceive blanks its label.
                if (isActive && !isPaused) {
                    setEndTime(System.currentTimeMillis() + (time144 - totalTime));
                }
            }
            progress144.setProgress(Math.round(totalTime * 100.0F / time144));

            if (mIWBListener != null)
                mIWBListener.setIWBLayoutBackground(false);

            // Warning zone, where fewer than timeWarning milliseconds remain. The animation
            // broadcast is sent only when the warning panel goes from hidden to visible, so
            // repeated redraws do not resend it.
            if ((time144 - totalTime) < timeWarning) {
                layoutAlert.setVisibility(View.GONE);
                alertAnimation.stop();
                if (mIWBListener != null)
                    mIWBListener.runToggleLayoutAnimation(false);
                if (layoutWarning.getVisibility() == View.GONE)
                    updateWBTimerAnimation(false);
                layoutWarning.setVisibility(View.VISIBLE);
                String remainingTimeText = formatTime(time144 - totalTime);
                buttonReminder.setText(remainingTimeText);
                if (mIWBListener != null)
                    mIWBListener.setIWBLayoutText(remainingTimeText);
                warningAnimation.start();
            } else {
                layoutReminder.setVisibility(View.VISIBLE);
                String remainingTimeText = formatTime(time144 - totalTime);
                buttonReminder.setText(remainingTimeText);
                if (mIWBListener != null)
                    mIWBListener.setIWBLayoutText(remainingTimeText);
                layoutWarning.setVisibility(View.GONE);
                warningAnimation.stop();
            }
            layoutAlert.setVisibility(View.GONE);
        } else if (totalTime >= time144) {
            setEndTime(0L);
            if (mIWBListener != null)
                mIWBListener.setIWBLayoutBackground(true);
            progress144.setProgress(100);
            layoutReminder.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();
            // As with the warning, the animation broadcast fires only when the alert first appears
            // and the timer is not paused.
            if (layoutAlert.getVisibility() != View.VISIBLE && !isPaused) {
                updateWBTimerAnimation(false);
            }
            layoutAlert.setVisibility(View.VISIBLE);
            // calculateTime is called again rather than reusing totalTime, so the overtime text
            // reflects the moment of this call.
            String overtimeText = formatTime(calculateTime() - time144);
            buttonAlert.setText(overtimeText);
            if (mIWBListener != null)
                mIWBListener.setIWBLayoutText(overtimeText);
            alertAnimation.start();
            if (mIWBListener != null)
                mIWBListener.runToggleLayoutAnimation(true);
        }
    }

    /**
     * The stop path passes true and the warning and alert transitions pass false; the flag travels
     * as a boolean extra to receivers of this action.
     */
    protected void updateWBTimerAnimation(boolean isStop) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.alretia.BUTTON_WB_ANIMATE");
        broadcastIntent.putExtra("EXTRA_WB_TIMER_ANIMATION_STOP", isStop);
        App.getLocalBroadcastManager().sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive while the fragment has no host; returning early avoids working on
        // its views and resources then.
        if (!isAdded()) {
            return;
        }

        super.onReceive(context, intent);

        // A null, inactive or paused timer has no end time worth showing, so its label is blanked
        // after the base class has handled the broadcast.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime144.setText("");
        }

    }

    private void openTrafficBanScreen() {
        // context is a field from the base fragment.
        Intent intent = new Intent(context, ClosedRoadsActivity.class);
        startActivity(intent);
    }
}
