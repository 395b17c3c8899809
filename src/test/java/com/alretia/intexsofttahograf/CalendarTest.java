/*
 * Robolectric tests of the driver screen's calendar. Long clicks mark the 15-hour, 9-hour and
 * 10-hour buttons and the 24 and 45 toggles. The tests check which views are selected and what
 * PersistantStorage holds, including the marks cleared when the clock moves into a new week in
 * two-driver mode.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void threeMarkedPairsPutWorkingTimeInto13HourOnlyMode() {
        DriverActivity activity = driver(0);
        activity.findViewById(R.id.calendar_button_15_1).performLongClick();
        // Marking a 15-hour button also selects the 9-hour button of its pair.
        assertTrue(activity.findViewById(R.id.calendar_button_9_1).isSelected());

        activity.findViewById(R.id.calendar_button_9_2).performLongClick();
        activity.findViewById(R.id.calendar_button_15_3).performLongClick();
        idle();
        // After three marked pairs, the 13-hour-only working-time mode is stored and the 15-hour
        // working-time row is hidden.
        assertEquals("true", PersistantStorage.getProperty("WT_TIME13_MODE_ONLY"));
        assertEquals(View.GONE, activity.findViewById(R.id.wt_layout_15).getVisibility());
    }

    @Test
    public void toggling24And45ClearsThePairs() {
        DriverActivity activity = driver(0);
        View toggle24 = activity.findViewById(R.id.calendar_toggle_24);
        View toggle45 = activity.findViewById(R.id.calendar_toggle_45);
        // 45 starts out selected. Choosing 24 deselects 45 and clears the pair marks, and choosing
        // 45 again swaps the toggles back.
        assertTrue(toggle45.isSelected());
        activity.findViewById(R.id.calendar_button_15_1).performLongClick();

        toggle24.performLongClick();
        assertTrue(toggle24.isSelected());
        assertFalse(toggle45.isSelected());
        assertFalse(activity.findViewById(R.id.calendar_button_15_1).isSelected());

        toggle45.performLongClick();
        assertFalse(toggle24.isSelected());
        assertTrue(toggle45.isSelected());
    }

    @Test
    public void twoDriverCalendarTogglesAndClearsItsTenHourMarksInANewWeek() {
        DriverActivity activity = driver(1);
        activity.findViewById(R.id.calendar_toggle_24).performLongClick();
        assertTrue(activity.findViewById(R.id.calendar_toggle_24).isSelected());
        assertFalse(activity.findViewById(R.id.calendar_toggle_45).isSelected());

        View mark = activity.findViewById(R.id.calendar_button_10_3);
        mark.performLongClick();
        assertTrue(mark.isSelected());
        // A 10-hour mark in two-driver mode is also stored under CALENDAR_SYNC_THIRD_ROUND_10.
        assertEquals("true", PersistantStorage.getProperty("CALENDAR_SYNC_THIRD_ROUND_10"));

        // One day later the mark is kept; eight days after marking, both the mark and its stored
        // flag are expected to be cleared.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        idle();
        assertTrue(mark.isSelected());

        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        idle();
        assertFalse(mark.isSelected());
        assertEquals("false", PersistantStorage.getProperty("CALENDAR_SYNC_THIRD_ROUND_10"));
    }
}
