/*
 * Checks the working-time timer on the driver screen under Robolectric: presses on its buttons,
 * the stored WT_ properties, the remaining and end times shown, and the warning and alert panels
 * as the clock moves on. Each test opens DriverActivity through Screens.driver and presses through
 * Screens.hold or raw touch events. It then jumps the system clock, so the timers see the time
 * pass on their next tick. Mode 1 covers the two-driver 21-hour limit; the other tests use mode 0.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.jump;
import static com.alretia.intexsofttahograf.Screens.pass;
import static com.alretia.intexsofttahograf.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.ToneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WorkingTimeTest {

    @Test
    public void startPauseAndReset() {
        DriverActivity activity = driver(0);
        View button = activity.findViewById(R.id.wt_button);

        // A 1.5 s hold is a short press: the first one starts the timer and selects the button.
        hold(button, 1500);
        assertEquals("true", PersistantStorage.getProperty("WT_SYNC_IS_ACTIVE"));
        assertTrue(button.isSelected());

        jump(Duration.ofHours(2));
        assertEquals("02:00", text(activity, R.id.fragment_wt_text_total_time));

        // A second short press pauses the timer and deselects the button.
        hold(button, 1500);
        assertEquals("true", PersistantStorage.getProperty("WT_SYNC_IS_PAUSED"));
        assertFalse(button.isSelected());

        // A 3.5 s hold is a long press and resets the shown total to 00:00.
        hold(button, 3500);
        assertFalse(Boolean.parseBoolean(PersistantStorage.getProperty("WT_SYNC_IS_ACTIVE")));
        assertEquals("00:00", text(activity, R.id.fragment_wt_text_total_time));
    }

    @Test
    public void thirteenHourModeWarnsThenAlertsAndShowsItsEnd() {
        DriverActivity activity = driver(0);
        // A short press on the 13-hour button switches that mode on and hides the 15-hour layout.
        hold(activity.findViewById(R.id.wt_button13), 1500);
        assertEquals("true", PersistantStorage.getProperty("WT_TIME13_MODE"));
        assertEquals(View.GONE, activity.findViewById(R.id.wt_layout_15).getVisibility());

        // At 11 h 59 min the label shows 01:00 of the 13 hours left, and no warning is shown yet;
        // the end time is the stored start plus 13 hours, formatted as the screen formats dates.
        jump(Duration.ofMinutes(11 * 60 + 59));
        assertEquals("01:00", text(activity, R.id.wt_text13));
        long start = Long.parseLong(PersistantStorage.getProperty("WT_SYNC_START_TIME"));
        assertEquals(StringUtils.dateToString(activity, new Date(start + Duration.ofHours(13).toMillis())),
                text(activity, R.id.textview_fragment_wt_end_time13));
        assertEquals(View.GONE, activity.findViewById(R.id.wt_layout_warning).getVisibility());

        // At 12 h 40 min the warning panel is visible.
        jump(Duration.ofMinutes(41));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wt_layout_warning).getVisibility());

        // At 13 h 10 min the alert is visible, and its button shows the 00:10 past the limit.
        jump(Duration.ofMinutes(30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wt_layout_alert).getVisibility());
        assertEquals("00:10", text(activity, R.id.wt_button_alert));
    }

    @Test
    public void twoDriverWorkingTimeWarnsThenAlertsAt21Hours() {
        DriverActivity activity = driver(1);
        hold(activity.findViewById(R.id.wt_button), 1500);

        // After 20 h 40 min 30 s, 19 min 30 s of the 21 hours remain, shown as 00:19, and the
        // warning is already visible.
        jump(Duration.ofMinutes(20 * 60 + 40).plusSeconds(30));
        assertEquals("00:19", text(activity, R.id.wt_text21));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wt_layout_warning).getVisibility());

        // Thirty minutes more puts the clock 10 min 30 s past the limit, shown as 00:10 on the
        // alert button.
        jump(Duration.ofMinutes(30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wt_layout_alert).getVisibility());
        assertEquals("00:10", text(activity, R.id.wt_button_alert));
    }

    @Test
    public void aPressTakenOverByTheScreenStopsItsBeepsAndStartsNothing() {
        DriverActivity activity = driver(0);
        View button = activity.findViewById(R.id.wt_button);
        // A cancel in place of an up is what a view gets when a parent takes over the gesture. The
        // 3.5 s that follow would make a long press if the touch still counted.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_CANCEL);
        pass(3500);

        // No TONE_2 was played, and the timer did not start.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().noneMatch(tone -> tone.type() == ToneUtils.TONE_2));
        assertFalse(Boolean.parseBoolean(PersistantStorage.getProperty("WT_SYNC_IS_ACTIVE")));
    }
}
