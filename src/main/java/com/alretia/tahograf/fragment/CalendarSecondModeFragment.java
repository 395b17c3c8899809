/*
 * Shows four weekly 10 rounds and the same 24/45 toggle, using the CALENDAR_SYNC storage keys that
 * CalendarFragment also reads for the first two rounds, the toggles, the last week and the pair
 * flags. onCreateView binds the views, loads the flags through initTimerPreferences and attaches
 * two long-press listeners. Setters store each change, and updateUI mirrors the fields onto the
 * buttons. On each TICK the four rounds are cleared once the week of the year differs from the
 * stored one. Unlike CalendarFragment, it sends no mode broadcasts.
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

import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.LongClickFragment;
import com.alretia.tahograf.util.PersistantStorage;

import java.util.Calendar;

public class CalendarSecondModeFragment extends LongClickFragment {

    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isThirdRound10Selected;
    private boolean isFourthRound10Selected;
    private boolean isToggle24Selected;
    private boolean isToggle45Selected;
    /**
     * Week of the year stored whenever a round changes. It is 0 when nothing was stored, and it is
     * the value the TICK check compares against.
     */
    private int lastWeekNumber;

    private TextView firstRound10Button;
    private TextView secondRound10Button;
    private TextView thirdRound10Button;
    private TextView fourthRound10Button;
    private TextView toggle24Button;
    private TextView toggle45Button;

    private Calendar calendar;

    private void setLastWeekNumber(int lastWeekNumber) {
        this.lastWeekNumber = lastWeekNumber;
        addProperty(new String[]{"CALENDAR_SYNC", "LAST_WEEK_NUMBER"}, lastWeekNumber);
    }

    /**
     * Stamping the current week on every round change keeps the TICK check from clearing a round
     * that was just set. A press in week 30 stores 30, and the clear waits until the week differs.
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

    private void setThirdRound10Selected(boolean isThirdRound10Selected) {
        this.isThirdRound10Selected = isThirdRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_ROUND_10"}, isThirdRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setFourthRound10Selected(boolean isFourthRound10Selected) {
        this.isFourthRound10Selected = isFourthRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "FOURTH_ROUND_10"}, isFourthRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    /**
     * Needs the calendar created in onCreateView. The week numbering follows the default locale.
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

    // Pair flags belong to the first calendar mode; here they are only persisted
    private void setFirstPairSelected(boolean firstPairSelected) {
        // Only the stored value changes; no field in this class holds the pair state, and
        // CalendarFragment picks it up on its next initTimerPreferences.
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_PAIR"}, firstPairSelected);
    }

    private void setSecondPairSelected(boolean secondPairSelected) {
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_PAIR"}, secondPairSelected);
    }

    private void setThirdPairSelected(boolean thirdPairSelected) {
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_PAIR"}, thirdPairSelected);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_second_mode, container, false);
        initBroadcast();

        setTimerId("CALENDAR_SECOND_MODE");

        firstRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_1);
        secondRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_2);
        thirdRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_3);
        fourthRound10Button = (TextView) view.findViewById(R.id.calendar_button_10_4);

        toggle24Button = (TextView) view.findViewById(R.id.calendar_toggle_24);
        toggle45Button = (TextView) view.findViewById(R.id.calendar_toggle_45);

        calendar = Calendar.getInstance();

        // Runs before the listeners are attached and before updateUI, so the buttons first show
        // the stored flags.
        initTimerPreferences();

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetLockTimer();
                soundManager.playButtonClickSound();
                // The new state is the inverse of the button's selection. It is applied to the
                // button at once and again by updateUI from the field.
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                switch (v.getId()) {
                    case R.id.calendar_button_10_1:
                        setFirstRound10Selected(selected);
                        break;
                    case R.id.calendar_button_10_2:
                        setSecondRound10Selected(selected);
                        break;
                    case R.id.calendar_button_10_3:
                        setThirdRound10Selected(selected);
                        break;
                    case R.id.calendar_button_10_4:
                        setFourthRound10Selected(selected);
                        break;
                    default:
                        break;
                }
                updateUI();
                // Returning false reports the long press as not consumed.
                return false;
            }
        };

        View.OnLongClickListener toggle24_45listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetLockTimer();
                soundManager.playButtonClickSound();
                // Any toggle press stores all three pair flags as false for the other calendar
                // screen before it switches 24 and 45.
                setFirstPairSelected(false);
                setSecondPairSelected(false);
                setThirdPairSelected(false);
                // Same switch as in the first calendar. Pressing 24 while it is selected leaves 45
                // on and 24 off; pressing it while unselected turns 24 on and 45 off, so exactly
                // one of the two stays set.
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

        // All four round buttons share one listener, which tells them apart by view id.
        firstRound10Button.setOnLongClickListener(onLongClickListener);
        secondRound10Button.setOnLongClickListener(onLongClickListener);
        thirdRound10Button.setOnLongClickListener(onLongClickListener);
        fourthRound10Button.setOnLongClickListener(onLongClickListener);

        toggle45Button.setOnLongClickListener(toggle24_45listener);
        toggle24Button.setOnLongClickListener(toggle24_45listener);
        updateUI();

        return view;
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.valueOf gives false for a missing value or any text other than "true", so rounds
        // that were never saved start cleared.
        isFirstRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isThirdRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_ROUND_10")));
        isFourthRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FOURTH_ROUND_10")));
        isToggle24Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_24")));
        isToggle45Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_45")));
        String stringWeekNumber = PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "LAST_WEEK_NUMBER"));
        // A missing week gives 0, which differs from every real WEEK_OF_YEAR, so the first TICK
        // clears all four rounds. Stored text that is not a number makes Integer.valueOf throw a
        // NumberFormatException.
        lastWeekNumber = stringWeekNumber != null ? Integer.valueOf(stringWeekNumber) : 0;

        // When 24 is not on, 45 is turned on and saved, so one toggle is always set after loading.
        if (!isToggle24Selected) {
            setToggle45Selected(true);
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is not added are ignored.
        if (!isAdded()) return;
        super.onReceive(context, intent);

        if (intent.getAction().equals("com.alretia.TICK")) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentNumber = getCurrentWeekNumber();

            // A new week (including the wrap at the turn of the year) resets the rounds
            if (currentNumber != lastWeekNumber) {
                // Each setter also stores the current week, so the four rounds are cleared once
                // per change of week and not on every tick.
                setFirstRound10Selected(false);
                setSecondRound10Selected(false);
                setThirdRound10Selected(false);
                setFourthRound10Selected(false);
                updateUI();
            }
        }
    }

    @Override
    protected void updateUI() {
        firstRound10Button.setSelected(isFirstRound10Selected);
        secondRound10Button.setSelected(isSecondRound10Selected);
        thirdRound10Button.setSelected(isThirdRound10Selected);
        fourthRound10Button.setSelected(isFourthRound10Selected);
        toggle24Button.setSelected(isToggle24Selected);
        toggle45Button.setSelected(isToggle45Selected);
    }
}
