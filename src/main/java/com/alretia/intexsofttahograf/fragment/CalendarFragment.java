/*
 * Shows a weekly calendar of long-press marks: three pairs of buttons (a 15 and a 9 button each)
 * that share one flag per pair, two 10 marks, and a 24/45 toggle. Each setter stores its flag and
 * passes it to addProperty under a CALENDAR_SYNC key. initTimerPreferences reads the same key
 * pairs back through PersistantStorage when the view is created. Changes go out as local
 * broadcasts: TIME13_MODE_ONLY carries whether all three pairs are marked, and TIME_9_MODE whether
 * both 10 marks are set. On each TICK broadcast the current week is compared with the stored one,
 * and the 10 marks are cleared when it differs.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.LongClickFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;

import java.util.Calendar;

public class CalendarFragment extends LongClickFragment {

    /**
     * Reused by getCurrentWeekNumber. It is created in onCreateView and stays null until then.
     */
    private Calendar calendar;

    private boolean isFirstPairSelected;
    private boolean isSecondPairSelected;
    private boolean isThirdPairSelected;
    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isToggle24Selected;
    private boolean isToggle45Selected;
    /**
     * Week of year when a 10 mark last changed. The value 0 means nothing is stored, and it never
     * equals a real WEEK_OF_YEAR value (1 or more), so the first TICK after a fresh start clears
     * the 10 marks.
     */
    private int lastWeekNumber;

    @BindView(R.id.calendar_button_15_1) TextView first15Button;
    @BindView(R.id.calendar_button_15_2) TextView second15Button;
    @BindView(R.id.calendar_button_15_3) TextView third15Button;
    @BindView(R.id.calendar_button_10_1) TextView firstRound10Button;
    @BindView(R.id.calendar_button_10_2) TextView secondRound10Button;
    @BindView(R.id.calendar_button_9_1) TextView first9Button;
    @BindView(R.id.calendar_button_9_2) TextView second9Button;
    @BindView(R.id.calendar_button_9_3) TextView third9Button;
    @BindView(R.id.calendar_toggle_24) TextView toggle24Button;
    @BindView(R.id.calendar_toggle_45) TextView toggle45Button;

    /**
     * Sends true only when all three pairs are marked; for example, pairs 1 and 2 marked but not 3
     * sends false.
     */
    private void updateTime13ModeOnly () {

        Intent intent = new Intent();
        intent.setAction("com.alretia.TIME13_MODE_ONLY");
        intent.putExtra("EXTRA_TIME_13_MODE_ONLY", isFirstPairSelected && isSecondPairSelected && isThirdPairSelected);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }

    private void updateTime9Mode () {

        // Skipped entirely when isDriveTimeEnabled() returns false, so receivers keep whatever
        // value they last got.
        if (isDriveTimeEnabled()) {
            Intent intent = new Intent();
            intent.setAction("com.alretia.TIME_9_MODE");
            intent.putExtra("TIME_9_MODE", isFirstRound10Selected && isSecondRound10Selected);
            App.getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    private void setFirstPairSelected(boolean isFirstPairSelected) {
        this.isFirstPairSelected = isFirstPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_PAIR"}, isFirstPairSelected);
    }

    private void setSecondPairSelected(boolean isSecondPairSelected) {
        this.isSecondPairSelected = isSecondPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_PAIR"}, isSecondPairSelected);
    }

    private void setThirdPairSelected(boolean isThirdPairSelected) {
        this.isThirdPairSelected = isThirdPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_PAIR"}, isThirdPairSelected);
    }

    private void setFirstRound10Selected(boolean isFirstRound10Selected) {
        this.isFirstRound10Selected = isFirstRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_ROUND_10"}, isFirstRound10Selected);

        // Any change to a 10 mark also stamps the current week, so the weekly reset in onReceive
        // counts from the latest change.
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setSecondRound10Selected(boolean isSecondRound10Selected) {
        this.isSecondRound10Selected = isSecondRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_ROUND_10"}, isSecondRound10Selected);

        setLastWeekNumber(getCurrentWeekNumber());
    }

    /**
     * Sets the shared calendar to the current time before reading it, so any earlier time held in
     * calendar is overwritten.
     */
    private int getCurrentWeekNumber() {
        calendar.setTimeInMillis(System.currentTimeMillis());

        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    private void setToggle24Selected(boolean isToggle24Selected) {
        this.isToggle24Selected = isToggle24Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "TOGGLE_24"}, isToggle24Selected);
    }

    private void setToggle45Selected(boolean isToggle45Selected) {
        this.isToggle45Selected = isToggle45Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "TOGGLE_45"}, isToggle45Selected);
    }

    private void setLastWeekNumber(int lastWeekNumber) {
        this.lastWeekNumber = lastWeekNumber;
        addProperty(new String[]{"CALENDAR_SYNC", "LAST_WEEK_NUMBER"}, lastWeekNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, view);

        initBroadcast();

        setTimerId("CALENDAR");

        // The calendar must exist before anything calls getCurrentWeekNumber, including the TICK
        // handler.
        calendar = Calendar.getInstance();

        initTimerPreferences();

        // Sent after the stored flags are loaded, so listeners start from the saved state rather
        // than the default false values.
        updateTime13ModeOnly();
        updateTime9Mode();

        updateUI();

        return view;
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();

        // A missing key yields null, which Boolean.parseBoolean turns into false, so with nothing
        // stored every mark starts cleared.
        isFirstPairSelected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_PAIR")));
        isSecondPairSelected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_PAIR")));
        isThirdPairSelected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_PAIR")));
        isFirstRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isToggle24Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_24")));
        isToggle45Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_45")));
        String lastWeekNumber = PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "LAST_WEEK_NUMBER"));
        // An absent week falls back to 0; a stored value that is not a number makes
        // Integer.parseInt throw.
        this.lastWeekNumber = lastWeekNumber != null ? Integer.parseInt(lastWeekNumber) : 0;

        // When 24 is not selected, 45 is turned on and saved, so after loading at least one toggle
        // is selected.
        if(!isToggle24Selected) {
            setToggle45Selected(true);
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive while the fragment is not attached; returning early avoids
        // updating its state and views then.
        if (!isAdded()) {
            return;
        }

        super.onReceive(context, intent);

        if (intent.getAction().equals("com.alretia.TICK")) {
            calendar.setTimeInMillis(System.currentTimeMillis());

            // a new week started (also across the turn of the year): clear the 10-hour marks
            if (getCurrentWeekNumber() != lastWeekNumber) {
                setFirstRound10Selected(false);
                setSecondRound10Selected(false);

                updateTime9Mode();
                updateUI();
            }
        }
    }

    @Override
    protected void updateUI() {
        // Each pair flag drives both its 15 and 9 button, so the two always show the same state.
        first15Button.setSelected(isFirstPairSelected);
        first9Button.setSelected(isFirstPairSelected);
        second15Button.setSelected(isSecondPairSelected);
        second9Button.setSelected(isSecondPairSelected);
        third15Button.setSelected(isThirdPairSelected);
        third9Button.setSelected(isThirdPairSelected);
        firstRound10Button.setSelected(isFirstRound10Selected);
        secondRound10Button.setSelected(isSecondRound10Selected);

        toggle24Button.setSelected(isToggle24Selected);
        toggle45Button.setSelected(isToggle45Selected);
    }

    /**
     * Toggles the pair that owns the pressed button, starting from the button's shown state. The
     * 13 broadcast goes out only when the all-three state flips. For example, with pairs 1 and 2
     * marked, pressing a third-pair button moves it from false to true and sends true; pressing it
     * again sends false.
     */
    @OnLongClick({R.id.calendar_button_15_1, R.id.calendar_button_9_1,
            R.id.calendar_button_15_2, R.id.calendar_button_9_2,
            R.id.calendar_button_15_3, R.id.calendar_button_9_3
    }) boolean onMarkCalendarClick(View view) {

        resetLockTimer();
        soundManager.playButtonClickSound();

        boolean isFullyMarked;

        // Captured before the toggle so it can be compared with the state afterwards.
        isFullyMarked = isFirstPairSelected && isSecondPairSelected && isThirdPairSelected;

        boolean isSelected = view.isSelected();
        resetLockTimer();

        switch (view.getId()){
            case R.id.calendar_button_15_1:
            case R.id.calendar_button_9_1: {
                setFirstPairSelected(!isSelected);
                break;
            }
            case R.id.calendar_button_15_2:
            case R.id.calendar_button_9_2: {
                setSecondPairSelected(!isSelected);
                break;
            }
            case R.id.calendar_button_15_3:
            case R.id.calendar_button_9_3: {
                setThirdPairSelected(!isSelected);
                break;
            }
        }

        if (isFullyMarked != (isFirstPairSelected && isSecondPairSelected && isThirdPairSelected)) {
            updateTime13ModeOnly();
        }

        updateUI();

        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Flips the pressed 10 button. The setter also stamps the current week, and TIME_9_MODE is
     * sent again on every press, not only when the both-set state changes.
     */
    @OnLongClick({R.id.calendar_button_10_1, R.id.calendar_button_10_2}) boolean onMark10CalendarClick(View view) {

        resetLockTimer();
        soundManager.playButtonClickSound();

        boolean isSelected = !view.isSelected();

        view.setSelected(isSelected);

        if (view.getId() == R.id.calendar_button_10_1) {
            setFirstRound10Selected(isSelected);
        } else if (view.getId() == R.id.calendar_button_10_2) {
            setSecondRound10Selected(isSelected);
        }

        updateTime9Mode();

        updateUI();

        return false;
    }

    /**
     * Pressing either toggle clears all three pairs, then swaps the toggles based on the pressed
     * button's current state. Example: 24 is selected and 45 is not. Pressing 45 gives isSelected
     * false, so 24 becomes false and 45 true. Pressing 24 instead gives isSelected true, so 45
     * becomes true and 24 false, which is the same result.
     */
    @OnLongClick({R.id.calendar_toggle_24, R.id.calendar_toggle_45}) boolean onToggleCalendarClick(View view) {

        resetLockTimer();
        soundManager.playButtonClickSound();

        setFirstPairSelected(false);
        setSecondPairSelected(false);
        setThirdPairSelected(false);

        // Sent without checking for a change; it carries false because the pairs were just
        // cleared.
        updateTime13ModeOnly();
        updateTime9Mode();

        boolean isSelected = view.isSelected();

        if (view.getId() == R.id.calendar_toggle_45) {
            setToggle24Selected(isSelected);
            setToggle45Selected(!isSelected);
        } else if (view.getId() == R.id.calendar_toggle_24) {
            setToggle45Selected(isSelected);
            setToggle24Selected(!isSelected);
        }

        updateUI();

        return false;
    }
}
