/*
 * Robolectric tests of the drive timer fed by GPS fixes. With location permission and the drive
 * timer preference on, a moving fix runs the timer and stopped fixes pause it. Two 10-hour drives
 * marked in the calendar turn on a 9-hour mode that must last through a timer reset.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.gpsFix;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.idle;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.jump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DriveTimerTest {

    @Test
    public void movingRunsTheDriveTimerAndStoppingPausesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.wt_button), 1500);
        // Right after working time starts, the drive timer is paused until movement is seen.
        assertEquals("true", PersistantStorage.getProperty("DT_IS_PAUSED"));

        // The fix with 20 as its last argument unpauses the timer; the fixes with 0 later pause
        // it.
        gpsFix(52.2, 21.0, 20);
        assertEquals("false", PersistantStorage.getProperty("DT_IS_PAUSED"));
        jump(Duration.ofHours(1));
        assertEquals("01:00", text(activity, R.id.textview_fragment_wt_drive_time));
        // The drive time also shows as the second week timer.
        assertEquals("01:00", text(activity, R.id.textview_fragment_week_timers_second));

        gpsFix(52.2, 21.0, 0);
        gpsFix(52.2, 21.0, 0);
        // The pause is checked only after two stopped fixes in a row.
        assertEquals("true", PersistantStorage.getProperty("DT_IS_PAUSED"));
        jump(Duration.ofHours(1));
        // While paused, another hour passing leaves the drive time at 01:00.
        assertEquals("01:00", text(activity, R.id.textview_fragment_wt_drive_time));
    }

    @Test
    public void twoTenHourDrivesInTheCalendarKeepTheDriveTimerAt9HoursThroughAReset() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        DriverActivity activity = driver(0);
        activity.findViewById(R.id.calendar_button_10_1).performLongClick();
        activity.findViewById(R.id.calendar_button_10_2).performLongClick();
        idle();
        // Two marked 10-hour drives store DT_TIME_9_MODE as true.
        assertEquals("true", PersistantStorage.getProperty("DT_TIME_9_MODE"));

        hold(activity.findViewById(R.id.wt_button), 1500);
        // The 3.5 s hold that follows the 1.5 s start is the reset in the test's name; the 9-hour
        // mode must survive it.
        hold(activity.findViewById(R.id.wt_button), 3500);
        assertEquals("true", PersistantStorage.getProperty("DT_TIME_9_MODE"));

        hold(activity.findViewById(R.id.wt_button), 1500);
        gpsFix(52.2, 21.0, 20);
        jump(Duration.ofHours(9));
        // After the restart, 9 h of movement shows 09:00.
        assertEquals("09:00", text(activity, R.id.textview_fragment_wt_drive_time));
    }
}
