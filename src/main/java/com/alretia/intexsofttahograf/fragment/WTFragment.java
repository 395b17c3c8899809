/*
 * A two-limit working-time timer built on SyncTimerFragment: elapsed time from calculateTime() is
 * measured against a 13-hour and a 15-hour limit. updateUI() picks one of three displays:
 * 13-hour-only mode, 15-hour-only mode, or a combined view where the 13-hour bar fills first and
 * the 15-hour bar continues from there. Short presses start or pause and long presses reset, with
 * the mode flags persisted through addProperty and reloaded in initTimerPreferences. A nested
 * drive-time child fragment is added or removed on resume and receives the same presses. A
 * BUTTON_DB_ANIMATE broadcast is sent whenever a warning or alert begins or the timer is reset.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.SyncTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.ViewUtils;

import java.util.Date;

public class WTFragment extends SyncTimerFragment {
    public static final String TAG = "WEEK_TIMERS_FRAGMENT";
    public static final String EXTRA_TIME_13_MODE_ONLY = "EXTRA_TIME_13_MODE_ONLY";

    /**
     * 46,800,000 ms is 13 × 3,600,000. Debug builds use 13,000 ms instead so the stages can be
     * watched in seconds.
     */
    private final long time13 = App.isDebug() ? 13000 : 46800000; // 13 hours
    /**
     * 54,000,000 ms is 15 × 3,600,000. Note that the debug value is 30,000 ms, not 15,000, so the
     * second stage lasts 17 s in debug.
     */
    private final long time15 = App.isDebug() ? 30000 : 54000000; // 15 hours

    @BindView(R.id.wt_button_wt)
    ImageButton buttonWT;
    @BindView(R.id.wt_text13)
    TextView text13;
    @BindView(R.id.total_time_text)
    TextView textTotalTime;
    @BindView(R.id.textview_fragment_wt_end_time13)
    TextView textEndTime13;
    @BindView(R.id.textview_fragment_wt_end_time15)
    TextView textEndTime15;
    @BindView(R.id.wt_text15)
    TextView text15;
    @BindView(R.id.total_time_text15)
    TextView textTotalTime15;
    @BindView(R.id.wt_progressbar13)
    ProgressBar progress13;
    @BindView(R.id.wt_progressbar15)
    ProgressBar progress15;
    @BindView(R.id.wt_button13)
    TextView button13;
    @BindView(R.id.wt_button15)
    TextView button15;
    @BindView(R.id.wt_layout_13)
    ConstraintLayout layout13;
    @BindView(R.id.wt_layout_15)
    ConstraintLayout layout15;
    @BindView(R.id.wt_layout_warning)
    ConstraintLayout layoutWarning;
    @BindView(R.id.wt_layout_alert)
    ConstraintLayout layoutAlert;
    @BindView(R.id.wt_image_view_warning)
    ImageView imageViewWarning;
    @BindView(R.id.wt_button_alert)
    Button buttonAlert;

    /**
     * Both animations are taken from view backgrounds in onCreateView. The casts there require
     * those backgrounds to be AnimationDrawable resources.
     */
    private AnimationDrawable warningAnimation;
    private AnimationDrawable alertAnimation;

    private boolean beepEnd13;
    /**
     * Wall-clock time in ms at which the 13-hour limit will be reached. Zero means no pending end
     * and blanks the matching label.
     */
    private long endTime13;

    /**
     * time13Mode and time15Mode select the single-limit views, and with both false the combined
     * view is shown. time13ModeOnly is the stored preference that decides which mode a start from
     * the main button uses.
     */
    private boolean time13Mode = false;
    private boolean time13ModeOnly = false;
    private boolean time15Mode = false;

    protected boolean isTime13Mode() {
        return time13Mode;
    }

    /**
     * Calls are ignored while the timer is active, so the mode cannot change mid-run. Callers that
     * need to change it set it before setActive(true), or call setActive(false) first. The value
     * is persisted under the timerId-scoped key read back in initTimerPreferences.
     */
    protected void setTime13Mode(boolean time13Mode) {
        if (isActive()) {
            return;
        }
        this.time13Mode = time13Mode;
        addProperty(new String[]{timerId, "TIME13_MODE"}, time13Mode);

    }

    /**
     * Same guard as setTime13Mode: ignored while active, persisted under the timerId-scoped
     * TIME15_MODE key.
     */
    protected void setTime15Mode(boolean time15Mode) {
        if (isActive()) {
            return;
        }
        this.time15Mode = time15Mode;
        addProperty(new String[]{timerId, "TIME15_MODE"}, time15Mode);

    }

    protected boolean isTime13ModeOnly() {
        return time13ModeOnly;
    }

    /**
     * Unlike the mode setters this has no active-state guard, so the preference can be changed and
     * stored while a run is in progress.
     */
    protected void setTime13ModeOnly(boolean time13ModeOnly) {
        this.time13ModeOnly = time13ModeOnly;
        addProperty(new String[]{timerId, "TIME13_MODE_ONLY"}, time13ModeOnly);
    }

    protected long getEndTime13() {
        return endTime13;
    }

    /**
     * Needs the view to be bound, since it writes textEndTime13 straight away. Zero clears the
     * label instead of formatting the epoch.
     */
    protected void setEndTime13(long endTime13) {
        this.endTime13 = endTime13;
        if (endTime13 == 0) {
            textEndTime13.setText("");
        } else {
            textEndTime13.setText(StringUtils.dateToString(getContext(), new Date(endTime13)));
        }
    }

    @Override
    protected void setEndTime(long endTime) {
        super.setEndTime(endTime);

        if (endTime == 0) {
            textEndTime15.setText("");
        } else {
            textEndTime15.setText(StringUtils.dateToString(getContext(), new Date(endTime)));
        }
    }

    /**
     * When the child fragment is absent it is simply added. When it already exists, a stored reset
     * flag that is missing or "true" triggers longClick() (reset) then shortClick() (start) on it.
     * Storing "false" afterwards means this reset runs once until something sets the flag again.
     */
    private void addDriveTimeFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT");
        if (fragment == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_content, new DriveTimeFragment(), "DRIVE_TIME_FRAGMENT")
                    .commit();
        } else {
            String driveTimerNeedReset = PersistantStorage.getProperty("REFERENCE_DRIVE_TIMER_NEED_RESET");
            if (driveTimerNeedReset == null || Boolean.parseBoolean(driveTimerNeedReset)) {
                DriveTimeFragment driveTimeFragment = (DriveTimeFragment) fragment;
                driveTimeFragment.longClick();
                driveTimeFragment.shortClick();
                PersistantStorage.addProperty("REFERENCE_DRIVE_TIMER_NEED_RESET", Boolean.toString(false));
            }
        }
    }

    /**
     * refresh() and stopping the location listener run before the remove transaction, so the child
     * is wound down while it can still be found by tag.
     */
    private void removeDriveTimeFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT");
        if (fragment != null) {
            ((DriveTimeFragment) fragment).refresh();
            stopDriveTimeLocationListener();
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void stopDriveTimeLocationListener() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT");
        if (fragment != null) {
            ((DriveTimeFragment) fragment).stopLocationListener();
        }
    }

    @Override
    protected ImageButton getTimerButton() {
        return buttonWT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wt, container, false);
        ButterKnife.bind(this, view);

        // Sync id and broadcast registration come before the timer id. The mode buttons start
        // enabled, with the 13-hour button pre-selected.
        setTimerSyncId("WT_SYNC");
        initBroadcast();
        setTimerId("WT");

        progress13.setSelected(false);
        progress13.setEnabled(false);
        button13.setSelected(true);
        button13.setEnabled(true);

        progress15.setSelected(false);
        progress15.setEnabled(false);
        button15.setEnabled(true);

        // The casts fail at this point if either background drawable is not an animation list.
        warningAnimation = (AnimationDrawable) imageViewWarning.getBackground();
        alertAnimation = (AnimationDrawable) buttonAlert.getBackground();

        initTouchListeners();
        initDebugButtons(App.isDebug());
        // updateUI() runs last so the widgets reflect whatever state the base class and stored
        // preferences already hold.
        updateUI();

        return view;
    }

    private void initTouchListeners() {
        // The trailing true and the short/long runnables go to the base class's
        // createOnTouchListener, which dispatches presses by length.
        View.OnTouchListener onWTButtonTouchListener = createOnTouchListener(this::shortClick, this::longClick, true);
        buttonWT.setOnTouchListener(onWTButtonTouchListener);

        // While running, a press toggles pause, keeps buttonWT's selected state equal to
        // "running", and stops both animations. While stopped, the press fixes 13-hour mode before
        // setActive(true), because setTime13Mode is ignored once active. The mode buttons are then
        // disabled so the choice stays fixed for the run. The drive-time child, when enabled,
        // receives the same short click.
        Runnable shortClick13 = () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                buttonWT.setSelected(!isPaused);
                alertAnimation.stop();
                warningAnimation.stop();
            } else {
                setTime13Mode(true);
                setActive(true);
                updateUI();
                button13.setEnabled(false);
                button15.setEnabled(false);
                buttonWT.setSelected(true);
            }

            if (isDriveTimeEnabled()) {
                ((DriveTimeFragment) getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT")).shortClick();
            }
        };

        // The same runnable is passed for both short and long presses, so any press length on this
        // button behaves identically.
        View.OnTouchListener onWT13ButtonTouchListener = createOnTouchListener(shortClick13, shortClick13, true);
        button13.setOnTouchListener(onWT13ButtonTouchListener);

        // Mirror of shortClick13 for the 15-hour button: the same pause toggle, or a start in
        // 15-hour mode.
        Runnable shortClick15 = () -> {
            if (isActive != null && isActive) {
                setPaused(!isPaused);
                buttonWT.setSelected(!isPaused);
                alertAnimation.stop();
                warningAnimation.stop();
            } else {
                setTime15Mode(true);
                setActive(true);
                updateUI();
                button13.setEnabled(false);
                button15.setEnabled(false);
                buttonWT.setSelected(true);
            }

            if (isDriveTimeEnabled()) {
                ((DriveTimeFragment) getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT")).shortClick();
            }
        };

        View.OnTouchListener onWT15ButtonTouchListener = createOnTouchListener(shortClick15, shortClick15, true);
        button15.setOnTouchListener(onWT15ButtonTouchListener);
    }

    /**
     * The main button's start uses the stored time13ModeOnly value as the mode. With that
     * preference off, time13Mode is false and, unless time15Mode is still set, the combined 13/15
     * view runs.
     */
    public void shortClick() {
        if (isActive != null && isActive) {
            setPaused(!isPaused);
            alertAnimation.stop();
            warningAnimation.stop();
        } else {
            // The mode is set before setActive(true) because setTime13Mode ignores calls while
            // active.
            setTime13Mode(time13ModeOnly);
            setActive(true);
            button13.setEnabled(false);
            button15.setEnabled(false);
        }

        if (isDriveTimeEnabled()) {
            ((DriveTimeFragment) getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT")).shortClick();
        }
    }

    /**
     * If a single-limit mode is set, the timer is deactivated first so the guarded setter accepts
     * clearing that mode. Then the base state is cleared and the 13-only preference is written
     * back, with time13Mode reset to match it. A stop-animation broadcast and re-enabled mode
     * buttons leave the fragment ready for a new choice.
     */
    public void longClick() {
        if (time13Mode) {
            setActive(false);
            setTime13Mode(false);
            updateUI();
        } else if (time15Mode) {
            setActive(false);
            setTime15Mode(false);
            updateUI();
        }

        setActive(false);
        clearProperties();
        setTime13ModeOnly(time13ModeOnly);
        setTime13Mode(time13ModeOnly);
        updateDBTimerAnimation(true);
        updateUI();

        button13.setEnabled(true);
        button15.setEnabled(true);

        if (isDriveTimeEnabled()) {
            ((DriveTimeFragment) getChildFragmentManager().findFragmentByTag("DRIVE_TIME_FRAGMENT")).longClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a change to the drive-time setting made elsewhere is applied
        // the next time this fragment comes to the front.
        if (isDriveTimeEnabled()) {
            addDriveTimeFragment();
        } else {
            removeDriveTimeFragment();
        }
    }

    @Override
    protected void updateUI() {
        // time is the elapsed run time in ms. Zero sends a stop-animation broadcast. Any positive
        // value disables both mode buttons, so a mode can only be chosen before time has
        // accumulated.
        long time = calculateTime();

        textTotalTime.setText(formatTime(time));
        if (time15Mode) {
            textTotalTime15.setText(formatTime(time));
        } else {
            textTotalTime.setText(formatTime(time));
        }

        if (time == 0) {
            updateDBTimerAnimation(true);
        }

        if (time > 0) {
            button13.setEnabled(false);
            button15.setEnabled(false);
        }

        progress13.setSelected(time13Mode);
        progress15.setSelected(time15Mode);

        if (time13Mode) {
            runMode13(time);
        } else if (time15Mode) {
            runMode15(time);
        } else {

            // Combined view: the 13-hour part takes 60% of the width and the 15-hour part 40%, and
            // the separate total for the 15-hour view is hidden.
            textEndTime15.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            layout13.setVisibility(View.VISIBLE);
            ViewUtils.changeLayoutWidth(layout13, 0.6f);
            layout15.setVisibility(View.VISIBLE);
            textTotalTime15.setVisibility(View.GONE);
            ViewUtils.changeLayoutWidth(layout15, 0.4f);
            // Example (non-debug): at 10 h elapsed (36,000,000 ms), 3 h remains to the 13-hour
            // limit and 5 h to the 15-hour one. progress13 becomes round(36,000,000 × 100 /
            // 46,800,000) = 77. End times are projected from now only while running and unpaused.
            if (time < time13) {
                text13.setVisibility(View.VISIBLE);
                text13.setText(formatTime(time13 - time));
                text15.setText(formatTime(time15 - time));
                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime13(System.currentTimeMillis() + (time13 - time));
                    setEndTime(System.currentTimeMillis() + (time15 - time));
                }
                progress13.setProgress(Math.round((time * 100.0f / time13)));
                progress15.setProgress(0);
                button13.setSelected(true);
                button15.setSelected(false);
                layoutAlert.setVisibility(View.GONE);
                alertAnimation.stop();

                beepEnd13 = false;

                // The warning layout is hidden here unless isEqualsTimeMillis reports that the
                // 13-hour remainder matches timeWarning.
                if (!isEqualsTimeMillis(time13 - time, timeWarning)) {
                    layoutWarning.setVisibility(View.GONE);
                }
            } else if (time < time15 && time >= time13) {
                text13.setText(formatTime(0));
                text15.setText(formatTime(time15 - time));
                if (isActive != null && isPaused != null && isActive && !isPaused) {
                    setEndTime13(0L);
                    setEndTime(System.currentTimeMillis() + (time15 - time));
                }
                progress13.setProgress(100);
                progress15.setProgress(Math.round((time - time13) * 100.0f / (time15 - time13)));
                button13.setSelected(false);
                button15.setSelected(true);
                layoutAlert.setVisibility(View.GONE);
                alertAnimation.stop();

                // Inside the last timeWarning ms before 15 h, the warning shows and animates. The
                // start-animation broadcast fires only on the GONE-to-visible transition, not on
                // every refresh.
                if ((time15 - time) < timeWarning) {
                    text13.setVisibility(View.INVISIBLE);

                    if (layoutWarning.getVisibility() == View.GONE) {
                        updateDBTimerAnimation(false);
                    }
                    layoutWarning.setVisibility(View.VISIBLE);
                    warningAnimation.start();
                } else {
                    layoutWarning.setVisibility(View.GONE);
                    warningAnimation.stop();
                }
            } else if (time >= time15) {
                text13.setVisibility(View.INVISIBLE);
                text13.setText(formatTime(0));
                text15.setText(formatTime(0));
                setEndTime13(0);
                setEndTime(0);
                progress13.setProgress(100);
                progress15.setProgress(100);
                button13.setSelected(false);
                button15.setSelected(false);
                layoutWarning.setVisibility(View.GONE);
                warningAnimation.stop();
                if (layoutAlert.getVisibility() != View.VISIBLE && !isPaused) {
                    updateDBTimerAnimation(false);
                }
                ViewUtils.changeLayoutWidth(layout13, 0.7f);
                ViewUtils.changeLayoutWidth(layout15, 0.3f);
                layoutAlert.setVisibility(View.VISIBLE);
                alertAnimation.start();
                buttonAlert.setText(formatTime(calculateTime() - time15));
            }
        }
    }

    /**
     * 13-hour-only view: the 15-hour part is hidden and the 13-hour part takes the full width.
     * Progress runs over the full 13 h, and the warning and overtime logic match the combined
     * view's but count against time13.
     */
    private void runMode13(long time) {
        layout15.setVisibility(View.GONE);
        textTotalTime15.setVisibility(View.GONE);
        ViewUtils.changeLayoutWidth(layout13, 1f);
        if (time < time13) {
            text13.setVisibility(View.VISIBLE);
            text13.setText(formatTime(time13 - time));
            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime13(System.currentTimeMillis() + (time13 - time));
            }
            progress13.setProgress(Math.round((time * 100.0f / time13)));
            button13.setSelected(true);
            layoutAlert.setVisibility(View.GONE);
            alertAnimation.stop();

            // Warning window example: if timeWarning is 30 min, the warning starts once fewer than
            // 1,800,000 ms remain. The animation broadcast is sent only when the warning layout
            // was GONE.
            if ((time13 - time) < timeWarning) {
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
            text13.setText(formatTime(0));
            setEndTime13(0);
            progress13.setProgress(100);
            button13.setSelected(false);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();
            if (layoutAlert.getVisibility() == View.GONE && !isPaused) {
                updateDBTimerAnimation(false);
            }
            layoutAlert.setVisibility(View.VISIBLE);
            alertAnimation.start();
            // Overtime is measured from the 13-hour limit with a fresh calculateTime() reading, so
            // it can run marginally ahead of time.
            buttonAlert.setText(formatTime(calculateTime() - time13));
        }
    }

    /**
     * 15-hour-only view: the 13-hour part is hidden, the separate 15-hour total is shown, and
     * progress runs over the full 15 h rather than the 13-to-15 gap. The end label turns white
     * here, while the combined view sets it red.
     */
    private void runMode15(long time) {
        layout13.setVisibility(View.GONE);
        textTotalTime15.setVisibility(View.VISIBLE);
        ViewUtils.changeLayoutWidth(layout15, 1f);
        if (getContext() != null) {
            textEndTime15.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        if (time < time15) {
            text15.setText(formatTime(time15 - time));
            if (isActive != null && isPaused != null && isActive && !isPaused) {
                setEndTime(System.currentTimeMillis() + (time15 - time));
            }
            progress15.setProgress(Math.round((time * 100.0f / time15)));
            button15.setSelected(true);
            layoutAlert.setVisibility(View.GONE);
            alertAnimation.stop();

            if ((time15 - time) < timeWarning) {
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
            text15.setText(formatTime(0));
            setEndTime(0);
            progress15.setProgress(100);
            button15.setSelected(false);
            layoutWarning.setVisibility(View.GONE);
            warningAnimation.stop();
            if (layoutAlert.getVisibility() == View.GONE && !isPaused) {
                updateDBTimerAnimation(false);
            }
            layoutAlert.setVisibility(View.VISIBLE);
            alertAnimation.start();
            // Overtime here counts from 15 h, for example 1 h at 16 h elapsed.
            buttonAlert.setText(formatTime(calculateTime() - time15));
        }
    }

    @Override
    public void initTimerPreferences() {
        super.initTimerPreferences();
        time13Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_MODE")));
        time13ModeOnly = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME13_MODE_ONLY")));
        time15Mode = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME15_MODE")));
    }

    @Override
    protected void initBroadcast() {
        super.initBroadcast();
        // Adds the com.alretia.WT action on top of whatever the base class registers for the same
        // receiver.
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.WT"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving while the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        super.onReceive(context, intent);

        // When stopped or paused, both projected end-time labels are blanked, since no end can be
        // forecast.
        if (isActive == null || isPaused == null || !isActive || isPaused) {
            textEndTime13.setText("");
            textEndTime15.setText("");
        }

        switch (intent.getAction()) {
            // Updates the stored 13-only preference and tries to apply it as the mode.
            // setTime13Mode ignores the call while a run is active, so a running timer keeps its
            // mode but the new preference is still saved.
            case "com.alretia.TIME13_MODE_ONLY": {
                boolean mode = intent.getBooleanExtra(EXTRA_TIME_13_MODE_ONLY, false);
                setTime13ModeOnly(mode);
                setTime13Mode(mode);
                updateUI();
            }
        }
    }

    /**
     * Broadcasts BUTTON_DB_ANIMATE to whatever receiver listens for it. true asks it to stop its
     * animation, false to start it. Callers send false only on the first transition into a warning
     * or alert state.
     */
    private void updateDBTimerAnimation(boolean stopAnimation) {
        Intent intent = new Intent();
        intent.setAction("com.alretia.BUTTON_DB_ANIMATE");
        intent.putExtra("EXTRA_DB_TIMER_ANIMATION_STOP", stopAnimation);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
