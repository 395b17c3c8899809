/*
 * Shows one countdown against the limit time21 on top of the timer state kept by
 * SyncTimerFragment, with a warning state near the limit and an alert state once it is passed.
 * onCreateView binds views, sets the sync and timer ids, registers broadcasts and attaches touch
 * handlers before the first updateUI. Presses change the active and paused state through the base
 * setters. updateUI then recomputes text, progress and indicator visibility from calculateTime()
 * and sends animation requests as local broadcasts.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.SyncTimerFragment;
import com.alretia.intexsofttahograf.util.StringUtils;

import java.util.Date;

public class WTSecondModeFragment extends SyncTimerFragment {

    @BindView(R.id.wt_button)
    ImageButton buttonWT;
    @BindView(R.id.wt_layout_21)
    ConstraintLayout layout21;
    @BindView(R.id.wt_text21)
    TextView text21;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.textview_fragment_wt_second_mode_end_time21)
    TextView textEndTime21;
    @BindView(R.id.wt_progressbar21)
    ProgressBar progress21;
    @BindView(R.id.wt_button21)
    TextView button21;
    @BindView(R.id.wt_layout_warning)
    ConstraintLayout layoutWarning;
    @BindView(R.id.wt_image_warning)
    ImageView imageViewWarning;
    @BindView(R.id.wt_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.wt_button_alert)
    Button buttonAlert;

    /**
     * Limit in milliseconds: 21000 in debug builds, otherwise 75600000, which is 21 hours.
     */
    private final long time21 = App.isDebug() ? 21000L : 75600000L;
    private AnimationDrawable warningAnimation;
    private AnimationDrawable alertAnimation;

    /**
     * Besides the base behaviour, mirrors the end time in textEndTime21; zero means there is no
     * end time and blanks the text.
     */
    @Override
    protected void setEndTime(long endTime) {
        super.setEndTime(endTime);
        if (endTime == 0) {
            textEndTime21.setText("");
        } else {
            textEndTime21.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wt_second_mode, container, false);
        ButterKnife.bind(this, view);

        setTimerSyncId("WT_SYNC");
        initBroadcast();
        setTimerId("WT21");

        progress21.setSelected(true);
        progress21.setEnabled(false);
        button21.setEnabled(false);

        // Both views need an AnimationDrawable background, or these casts throw
        // ClassCastException.
        warningAnimation = (AnimationDrawable) imageViewWarning.getBackground();
        alertAnimation = (AnimationDrawable) buttonAlert.getBackground();

        initTouchListeners();
        initDebugButtons(App.isDebug());
        updateUI();

        return view;
    }

    private void initTouchListeners() {
        //Button initialization
        View.OnTouchListener buttonTouchListener = createOnTouchListener(this::shortClick, this::longClick, true);
        buttonWT.setOnTouchListener(buttonTouchListener);

        // Same logic as shortClick, except that activating also redraws at once through updateUI.
        Runnable runnable = () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                alertAnimation.stop();
                warningAnimation.stop();
            } else {
                setActive(true);
                updateUI();
            }
        };
        View.OnTouchListener button21TouchListener = createOnTouchListener(runnable, runnable, true);
        button21.setOnTouchListener(button21TouchListener);
    }

    /**
     * Long press: when active, it deactivates, wipes the stored timer properties and asks for the
     * external animation to stop. Otherwise it only sets the inactive state. Both paths redraw.
     */
    public void longClick() {
        if (isActive != null && isActive) {
            setActive(false);
            clearProperties();
            updateDBTimerAnimation(true);
            updateUI();
        } else {
            setActive(false);
            updateUI();
        }
    }

    /**
     * Short press toggles pause while active and stops both local animations. While inactive or
     * unset, it only activates and does not call updateUI.
     */
    public void shortClick() {
        if (isActive != null && isActive) {
            setPaused(!isPaused);
            alertAnimation.stop();
            warningAnimation.stop();
        } else {
            setActive(true);
        }
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonWT;
    }

    @Override
    protected void updateUI() {
        // Worked example with the production limit: time 37800000 leaves 37800000 remaining, and
        // progress rounds 37800000*100/75600000 to 50. The end time becomes now plus that
        // remainder only when the timer is active and not paused.
        long time = calculateTime();
        if (time == 0) {
            updateDBTimerAnimation(true);
        }
        textTotalTime.setText(formatTime(calculateTime()));
        if (time < time21) {
            text21.setText(formatTime(time21 - time));
            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime(System.currentTimeMillis() + (time21 - time));
            }
            progress21.setProgress(Math.round(time * 100.0F / time21));
            button21.setSelected(true);
            layoutAlert.setVisibility(View.GONE);
            alertAnimation.stop();

            // warning
            if ((time21 - time) < timeWarning) {
                // The start request is sent only on the first update inside the warning window,
                // while the layout is still hidden, not on every update.
                if (layoutWarning.getVisibility() == View.GONE) {
                    updateDBTimerAnimation(false);
                }
                layoutWarning.setVisibility(View.VISIBLE);
                warningAnimation.start();
            } else {
                layoutWarning.setVisibility(View.GONE);
                warningAnimation.stop();
            }

        } else {
            // At or past the limit, the remaining time shows zero, the end time is cleared and the
            // alert button shows the overrun; for example, time 75660000 gives 60000.
            text21.setText(formatTime(0L));
            setEndTime(0L);
            progress21.setProgress(100);
            button21.setSelected(false);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();

            // alert
            if (layoutAlert.getVisibility() == View.GONE && !isPaused) {
                // The start request goes out once, when the alert first appears, and not while
                // paused.
                updateDBTimerAnimation(false);
            }
            layoutAlert.setVisibility(View.VISIBLE);
            alertAnimation.start();
            buttonAlert.setText(formatTime(calculateTime() - time21));
        }
    }

    /**
     * Publishes on the app-local broadcast manager. The boolean extra is true to stop and false to
     * start the animation, for whichever receiver listens to this action.
     */
    private void updateDBTimerAnimation(boolean stop) {
        Intent intent = new Intent();
        intent.setAction("com.alretia.BUTTON_DB_ANIMATE");
        intent.putExtra("EXTRA_DB_TIMER_ANIMATION_STOP", stop);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void initBroadcast() {
        super.initBroadcast();
    }

    @Override
    protected void onReceive(Context context, Intent i) {
        // Broadcasts can arrive after the fragment is detached, when its views are not usable, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }
        super.onReceive(context, i);
        // The end time is refreshed only while the timer is running, so in any other state it is
        // blanked to avoid showing a stale moment.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime21.setText("");
        }
    }
}
