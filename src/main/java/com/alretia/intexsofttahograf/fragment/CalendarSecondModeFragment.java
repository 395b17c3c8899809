/*
 * Shows a tachograph calendar patch panel with four round-10 mark buttons and a 24/45 toggle pair.
 * Each state lives in a boolean field and is also passed to addProperty under a CALENDAR_SYNC key
 * pair that initTimerPreferences reads back. onCreateView binds the views, creates the calendar,
 * restores the fields and paints them with updateUI, so the calendar exists before any round
 * setter can run. Long clicks change state through the setters and repaint. On each TICK broadcast
 * the current week of the year is compared with the stored week, and all four round marks are
 * cleared when the two differ.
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

import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.LongClickFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;

import java.util.Calendar;

/**
 * Фрагмет патч-панели таходиска календарная 2
 */
public class CalendarSecondModeFragment extends LongClickFragment {

    @BindView(R.id.calendar_button_10_1)
    TextView firstRound10Button;
    @BindView(R.id.calendar_button_10_2)
    TextView secondRound10Button;
    @BindView(R.id.calendar_button_10_3)
    TextView thirdRound10Button;
    @BindView(R.id.calendar_button_10_4)
    TextView fourthRound10Button;
    @BindView(R.id.calendar_toggle_24)
    TextView toggle24Button;
    @BindView(R.id.calendar_toggle_45)
    TextView toggle45Button;

    /**
     * Reused for every week lookup; getCurrentWeekNumber resets it to now before reading, so it
     * carries nothing between calls.
     */
    private Calendar calendar;

    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isThirdRound10Selected;
    private boolean isFourthRound10Selected;
    private boolean isToggle24Selected;
    private boolean isToggle45Selected;

    /**
     * Week of the year at the last round-mark change. It is 0 when nothing is stored, which never
     * equals a real WEEK_OF_YEAR (those start at 1), so the first tick after a fresh start clears
     * the marks and records the current week.
     */
    private int lastWeekNumber;

    /**
     * Each round setter also stamps the current week, so once the tick handler clears the marks,
     * lastWeekNumber equals the current week and the next tick leaves them alone.
     */
    private void setFirstRound10Selected(boolean firstRound10Selected) {
        isFirstRound10Selected = firstRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_ROUND_10"}, firstRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setSecondRound10Selected(boolean secondRound10Selected) {
        isSecondRound10Selected = secondRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_ROUND_10"}, secondRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setThirdRound10Selected(boolean thirdRound10Selected) {
        isThirdRound10Selected = thirdRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_ROUND_10"}, thirdRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    private void setFourthRound10Selected(boolean fourthRound10Selected) {
        isFourthRound10Selected = fourthRound10Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "FOURTH_ROUND_10"}, fourthRound10Selected);
        setLastWeekNumber(getCurrentWeekNumber());
    }

    /**
     * Sets the shared calendar to the current time and returns its WEEK_OF_YEAR under the default
     * locale's week rules; calendar is non-null only after onCreateView.
     */
    private int getCurrentWeekNumber() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Unlike the round setters, the toggles leave lastWeekNumber alone, so a week change does not
     * reset them.
     */
    private void setToggle24Selected(boolean toggle24Selected) {
        isToggle24Selected = toggle24Selected;

        addProperty(new String[]{"CALENDAR_SYNC", "TOGGLE_24"}, toggle24Selected);
    }

    private void setToggle45Selected(boolean toggle45Selected) {
        isToggle45Selected = toggle45Selected;
        addProperty(new String[]{"CALENDAR_SYNC", "TOGGLE_45"}, toggle45Selected);
    }

    private void setLastWeekNumber(int lastWeekNumber) {
        this.lastWeekNumber = lastWeekNumber;

        addProperty(new String[]{"CALENDAR_SYNC", "LAST_WEEK_NUMBER"}, lastWeekNumber);
    }

    /**
     * The pair flags are only written here, never kept in a field or read back.
     */
    private void setFirstPairSelected(boolean firstPairSelected) {
        addProperty(new String[]{"CALENDAR_SYNC", "FIRST_PAIR"}, firstPairSelected);
    }

    private void setSecondPairSelected(boolean secondPairSelected) {
        addProperty(new String[]{"CALENDAR_SYNC", "SECOND_PAIR"}, secondPairSelected);
    }

    private void setThirdPairSelected(boolean thirdPairSelected) {
        addProperty(new String[]{"CALENDAR_SYNC", "THIRD_PAIR"}, thirdPairSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_second_mode, container, false);
        // Binding and restoring must both precede updateUI, which writes the restored fields to
        // the bound buttons.
        ButterKnife.bind(this, view);
        initBroadcast();
        setTimerId("CALENDAR_SECOND_MODE");
        calendar = Calendar.getInstance();
        initTimerPreferences();
        updateUI();
        return view;
    }

    @Override
    protected void initTimerPreferences() {
        super.initTimerPreferences();
        // Boolean.parseBoolean yields false for null or any text other than "true", so a missing
        // key reads as unselected.
        isFirstRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isThirdRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_ROUND_10")));
        isFourthRound10Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FOURTH_ROUND_10")));
        isToggle24Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_24")));
        isToggle45Selected = Boolean.parseBoolean(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "TOGGLE_45")));
        String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "LAST_WEEK_NUMBER"));
        // A stored non-numeric value makes Integer.parseInt throw NumberFormatException.
        lastWeekNumber = property != null ? Integer.parseInt(property) : 0;

        // When 24 is not selected, 45 is switched on and written back, so at least one of the pair
        // shows as selected; if both were stored true, both stay true.
        if (!isToggle24Selected) {
            setToggle45Selected(true);
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Ticks arriving while the fragment is not attached are dropped before the base handler
        // sees them.
        if (!isAdded()) return;
        super.onReceive(context, intent);
        if (intent.getAction().equals("com.alretia.TICK")) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            // a new week (also across the year boundary) clears the round marks
            if (getCurrentWeekNumber() != lastWeekNumber) {
                setFirstRound10Selected(false);
                setSecondRound10Selected(false);
                setThirdRound10Selected(false);
                setFourthRound10Selected(false);
                updateUI();
            }
        }
    }

    /**
     * Repaints all six buttons from the fields, so the screen shows what the setters last stored.
     */
    @Override
    protected void updateUI() {
        firstRound10Button.setSelected(isFirstRound10Selected);
        secondRound10Button.setSelected(isSecondRound10Selected);
        thirdRound10Button.setSelected(isThirdRound10Selected);
        fourthRound10Button.setSelected(isFourthRound10Selected);
        toggle24Button.setSelected(isToggle24Selected);
        toggle45Button.setSelected(isToggle45Selected);
    }

    /**
     * A long click flips the pressed button's selected state and stores it through the matching
     * setter, which also stamps the week. All buttons are then repainted.
     */
    @OnLongClick({R.id.calendar_button_10_1, R.id.calendar_button_10_2,
            R.id.calendar_button_10_3, R.id.calendar_button_10_4})
    boolean onMark10CalendarClick(View v) {
        resetLockTimer();
        soundManager.playButtonClickSound();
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
        // Returning false reports the long click as not consumed.
        return false;
    }

    @OnLongClick({R.id.calendar_toggle_24, R.id.calendar_toggle_45})
    boolean onToggleCalendarClick(View v) {
        resetLockTimer();
        soundManager.playButtonClickSound();
        // Any toggle press first clears all three pair flags in storage.
        setFirstPairSelected(false);
        setSecondPairSelected(false);
        setThirdPairSelected(false);

        // Reads the pressed button's state before the change. Pressing a selected 45 gives 24=true
        // and 45=false; pressing an unselected 45 gives 24=false and 45=true. If exactly one was
        // selected, every press swaps the pair.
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
}
