/*
 * Shows three pairs of 15 and 9 buttons, two weekly 10 rounds and a 24/45 toggle, keeps each as a
 * boolean field and stores every change under a CALENDAR_SYNC key. onCreateView binds the views,
 * loads the stored flags through initTimerPreferences, broadcasts the two derived modes and
 * attaches three long-press listeners. Each listener changes flags through setters that also
 * persist them, and then updateUI copies every flag onto its button's selected state. On each TICK
 * broadcast the current week of the year is compared with the stored week, and both rounds are
 * cleared when they differ.
 */
package com.alretia.tahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.LongClickFragment;
import com.alretia.tahograf.util.PersistantStorage;

import java.util.Calendar;

public class CalendarFragment extends LongClickFragment {
    private boolean isFirstPairSelected;
    private boolean isSecondPairSelected;
    private boolean isThirdPairSelected;
    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isToggle24Selected;
    private boolean isToggle45Selected;
    /**
     * Week of the year at the last change to a round. It is persisted so that the weekly reset
     * still works after a restart, and it is 0 when nothing was stored.
     */
    private int lastWeekNumber;

    private TextView first15Button;
    private TextView first9Button;
    private TextView second15Button;
    private TextView second9Button;
    private TextView third15Button;
    private TextView third9Button;
    private TextView firstRound10Button;
    private TextView secondRound10Button;
    private TextView toggle24Button;
    private TextView toggle45Button;

    private Calendar calendar;

    /**
     * Each setter here updates its field and stores the value with addProperty under the same key
     * pair that initTimerPreferences later reads back.
     */
    private void setLastWeekNumber(int lastWeekNumber) {
        this.lastWeekNumber = lastWeekNumber;
        addProperty(new String[]{"CALENDAR_SYNC", "LAST_WEEK_NUMBER"}, lastWeekNumber);
    }

    /**
     * Broadcasts true only when all three pairs are selected. It runs once at start, after a pair
     * long press that flips this combined value, and after any toggle press.
     */
    private void updateTime13ModeOnly() {
        Intent intent = new Intent();
        intent.setAction("com.alretia.TIME13_MODE_ONLY");
        intent.putExtra("EXTRA_TIME_13_MODE_ONLY", isFirstPairSelected && isSecondPairSelected && isThirdPairSelected);
        App.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Broadcasts true when both rounds are selected, but only while isDriveTimeEnabled returns
     * true; otherwise nothing is sent.
     */
    private void updateTime9Mode() {
        if (isDriveTimeEnabled()) {
            Intent intent = new Intent();
            intent.setAction("com.alretia.TIME_9_MODE");
            intent.putExtra("TIME_9_MODE", isFirstRound10Selected && isSecondRound10Selected);
            App.getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    private void setFirstPairSelected(boolean firstPairSelected) {
        this.isFirstPairSelected = firstPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_PAIR"}, firstPairSelected);
    }

    private void setSecondPairSelected(boolean secondPairSelected) {
        this.isSecondPairSelected = secondPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_PAIR"}, secondPairSelected);
    }

    private void setThirdPairSelected(boolean thirdPairSelected) {
        this.isThirdPairSelected = thirdPairSelected;
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_PAIR"}, thirdPairSelected);
    }

    /**
     * Changing a round also stamps the current week, so the TICK check does not clear a round the
     * user has just set. A round set in week 20 stores 20, and the reset waits until the week is
     * no longer 20.
     */
    private void setFirstRound10Selected(boolean firstRound10Selected) {
        this.isFirstRound10Selected = firstRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_ROUND_10"}, firstRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setSecondRound10Selected(boolean isSecondRound10Selected) {
        this.isSecondRound10Selected = isSecondRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_ROUND_10"}, isSecondRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    /**
     * Reuses the calendar created in onCreateView, so it can't run before that. The week number
     * follows the week rules of the default locale.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initBroadcast();

        setTimerId("CALENDAR");

        first15Button = (TextView) view.findViewById(R.id.calendar_button_15_1);
        first9Button = (TextView) view.findViewById(R.id.calendar_button_9_1);
        second15Button = (TextView) view.findViewById(R.id.calendar_button_15_2);
        second9Button = (TextView) view.findViewById(R.id.calendar_button_9_2);
        third15Button = (TextView) view.findViewById(R.id.calendar_button_15_3);
        third9Button = (TextView) view.findViewById(R.id.calendar_button_9_3);
        firstRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_1);
        secondRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_2);

        toggle24Button = (TextView) view.findViewById(R.id.calendar_toggle_24);
        toggle45Button = (TextView) view.findViewById(R.id.calendar_toggle_45);

        // The calendar must exist before any round setter or TICK handler runs, because both reach
        // it through getCurrentWeekNumber.
        calendar = Calendar.getInstance();

        // The flags are loaded first so that the two mode broadcasts below report the stored state
        // rather than the default field values.
        initTimerPreferences();
        updateTime13ModeOnly();
        updateTime9Mode();

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetLockTimer();
                soundManager.playButtonClickSound();
                // The combined all-pairs value is taken before and after the switch so that the 13
                // mode broadcast is sent only when it flips. Selecting the last unselected pair
                // turns it from false to true.
                boolean previouslyEnabled = isFirstPairSelected && isSecondPairSelected && isThirdPairSelected;
                // The new state is the inverse of the button's current selection. The button
                // itself is redrawn by updateUI from the flag, because onLongClickSwitch does not
                // set it.
                boolean selected = !v.isSelected();
                onLongClickSwitch(v, selected);
                boolean nowEnabled = isFirstPairSelected && isSecondPairSelected && isThirdPairSelected;
                if (previouslyEnabled != nowEnabled) {
                    updateTime13ModeOnly();
                }
                updateUI();
                // Returning false reports the long press as not consumed.
                return false;
            }
        };

        View.OnLongClickListener round10listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetLockTimer();
                soundManager.playButtonClickSound();
                boolean selected = !v.isSelected();
                // The button is selected directly here, and updateUI sets it again from the stored
                // flag.
                v.setSelected(selected);
                if (v.getId() == R.id.calendar_button_10_1) {
                    setFirstRound10Selected(selected);
                } else if (v.getId() == R.id.calendar_button_10_2) {
                    setSecondRound10Selected(selected);
                }
                updateTime9Mode();
                updateUI();
                return false;
            }
        };

        View.OnLongClickListener toggle24_45listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetLockTimer();
                soundManager.playButtonClickSound();
                // Any press on the 24/45 toggle clears all three pairs and rebroadcasts both modes
                // before it switches the toggle.
                setFirstPairSelected(false);
                setSecondPairSelected(false);
                setThirdPairSelected(false);
                updateTime13ModeOnly();
                updateTime9Mode();
                // The pressed button's current state decides the result. Pressing 45 while it is
                // selected turns 24 on and 45 off; pressing it while unselected turns 45 on and 24
                // off. The 24 button works the same way in reverse, so exactly one of the two ends
                // up set.
                boolean selected = v.isSelected();
                if (v.getId() == R.id.calendar_toggle_45) {
                    setToggle24Selected(selected);
                    setToggle45Selected(!selected);
                } else if (v.getId() == R.id.calendar_toggle_24) {
                    setToggle45Selected(selected);
                    setToggle24Selected(!selected);
                }
                updateUI();
                return false;
            }
        };

        // The 15 button and the 9 button of a pair share one flag, so a long press on either one
        // changes both, and updateUI redraws both.
        first15Button.setOnLongClickListener(onLongClickListener);
        first9Button.setOnLongClickListener(onLongClickListener);
        second15Button.setOnLongClickListener(onLongClickListener);
        second9Button.setOnLongClickListener(onLongClickListener);
        third15Button.setOnLongClickListener(onLongClickListener);
        third9Button.setOnLongClickListener(onLongClickListener);

        firstRound10Button.setOnLongClickListener(round10listener);
        secondRound10Button.setOnLongClickListener(round10listener);

        toggle45Button.setOnLongClickListener(toggle24_45listener);
        toggle24Button.setOnLongClickListener(toggle24_45listener);

        updateUI();

        return view;
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.valueOf gives false for a missing (null) value or any text other than "true"
        // ignoring case, so flags that were never saved start off.
        isFirstPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_PAIR")));
        isSecondPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_PAIR")));
        isThirdPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_PAIR")));
        isFirstRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isToggle24Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_24")));
        isToggle45Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_45")));
        String stringWeekNumber = PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "LAST_WEEK_NUMBER"));
        // With no stored week the value is 0. Since WEEK_OF_YEAR is at least 1, the first TICK
        // then clears both rounds.
        lastWeekNumber = stringWeekNumber != null ? Integer.valueOf(stringWeekNumber) : 0;

        // Makes sure one toggle is on at start: when 24 is off, 45 is turned on and saved.
        if (!isToggle24Selected) {
            setToggle45Selected(true);
        }
    }

    /**
     * The 15 and 9 buttons of the same pair map to the same setter, and any other id changes
     * nothing. Button selection is left to updateUI.
     */
    private void onLongClickSwitch(View v, boolean selected) {
        resetLockTimer();
        switch (v.getId()) {
            case R.id.calendar_button_15_1:
                setFirstPairSelected(selected);
                break;
            case R.id.calendar_button_15_2:
                setSecondPairSelected(selected);
                break;
            case R.id.calendar_button_15_3:
                setThirdPairSelected(selected);
                break;
            case R.id.calendar_button_9_1:
                setFirstPairSelected(selected);
                break;
            case R.id.calendar_button_9_2:
                setSecondPairSelected(selected);
                break;
            case R.id.calendar_button_9_3:
                setThirdPairSelected(selected);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is not added are dropped before the base
        // handling runs.
        if (!isAdded()) return;
        super.onReceive(context, intent);

        if (intent.getAction().equals("com.alretia.TICK")) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentNumber = getCurrentWeekNumber();

            // A new week (including the wrap at the turn of the year) resets the rounds
            if (currentNumber != lastWeekNumber) {
                // Each cleared round also stores the current week, so the reset happens once per
                // change of week and not on every later tick. For example, if 12 was stored and a
                // tick arrives in week 13, both rounds are cleared and 13 is stored.
                setFirstRound10Selected(false);
                setSecondRound10Selected(false);
                updateTime9Mode();
                updateUI();
            }
        }
    }

    @Override
    protected void updateUI() {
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
}
