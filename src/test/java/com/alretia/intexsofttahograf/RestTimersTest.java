/*
 * Drives the rest timers on DriverActivity: short break (45 minutes, split 15 + 30), daily rest (9
 * and 11 hours), weekly rest (24 and 45 hours) and interweek rest (144 hours). Each test opens the
 * driver screen for a mode through Screens.driver and starts a timer by holding its button. It
 * then advances time with Screens.jump and checks texts, selections, alert visibility and stored
 * properties. Waits are chosen just before or just after a limit, so each assertion falls on one
 * side of it.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.jump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestTimersTest {

    /**
     * The 1500 ms hold starts the break. After about 20 minutes the 45-minute countdown reads
     * 25:00 with no alert. 26 more minutes (46 in total) pass the limit, and the alert shows
     * 00:46.
     */
    @Test
    public void shortBreakAlertsAfter45Minutes() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.sb_button), 1500);

        jump(Duration.ofMinutes(20).minusMillis(500));
        assertEquals("25:00", text(activity, R.id.sb_text45));
        assertEquals(View.GONE, activity.findViewById(R.id.sb_layout_alert).getVisibility());

        jump(Duration.ofMinutes(26).plusMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sb_layout_alert).getVisibility());
        assertEquals("00:46", text(activity, R.id.sb_button_alert));
    }

    /**
     * A second hold after 5 minutes, under the 15-minute minimum, cancels the break, so
     * SB_IS_ACTIVE is false. After 20 minutes a hold instead records the first 15-minute part: the
     * timer pauses in 30-minute mode, the button shows 30 and the total shows 00:15. The next hold
     * starts the 30-minute part, and after 31 minutes its alert reads 00:31.
     */
    @Test
    public void shortBreakPressUnder15MinutesCancelsAndAfterItSplitsInto15And30() {
        DriverActivity activity = driver(0);
        View button = activity.findViewById(R.id.sb_button);
        hold(button, 1500);
        jump(Duration.ofMinutes(5));
        hold(button, 1500);
        assertFalse(Boolean.parseBoolean(PersistantStorage.getProperty("SB_IS_ACTIVE")));

        hold(button, 1500);
        jump(Duration.ofMinutes(20));
        hold(button, 1500);
        assertEquals("true", PersistantStorage.getProperty("SB_TIME30_MODE"));
        assertEquals("true", PersistantStorage.getProperty("SB_IS_PAUSED"));
        assertEquals("30", text(activity, R.id.sb_button45));
        assertEquals("00:15", text(activity, R.id.total_time_text));

        hold(button, 1500);
        jump(Duration.ofMinutes(31));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sb_layout_alert).getVisibility());
        assertEquals("00:31", text(activity, R.id.sb_button_alert));
    }

    /**
     * Just under 10 hours in, the 9-hour mark is selected and 01:00 remains to 11 hours. 1 h 30 s
     * more pass 11 hours, and the alert shows 11:00.
     */
    @Test
    public void dailyRestMarks9HoursThenAlertsAt11() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.db_button), 1500);

        jump(Duration.ofHours(10).minusSeconds(30));
        assertTrue(activity.findViewById(R.id.db_button9).isSelected());
        assertEquals("01:00", text(activity, R.id.db_text11));

        jump(Duration.ofHours(1).plusSeconds(30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_layout_alert).getVisibility());
        assertEquals("11:00", text(activity, R.id.db_button_alert));
    }

    /**
     * In two-driver mode 9 hours is the limit. At 7 h 59 min the text shows 01:00 left, and 61
     * more minutes reach 9 h, where the alert appears.
     */
    @Test
    public void dailyRestOfTheTwoDriverModeAlertsAt9Hours() {
        DriverActivity activity = driver(1);
        hold(activity.findViewById(R.id.db_button), 1500);

        jump(Duration.ofMinutes(7 * 60 + 59));
        assertEquals("01:00", text(activity, R.id.db_text9));
        jump(Duration.ofMinutes(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_layout_alert).getVisibility());
    }

    @Test
    public void dailyAndWeeklyRestResetInAModeReportTheirEnd() {
        // Records the boolean of every rest-timer broadcast in order of arrival.
        List<Boolean> reports = new ArrayList<>();
        App.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getBooleanExtra("BROADCAST_ACTION_REST_TIMER_ACTIVE", false));
            }
        }, new IntentFilter("BROADCAST_ACTION_REST_TIMER_ACTIVE"));
        DriverActivity activity = driver(0);

        // The 1500 ms holds on the 9-hour and 24-hour marks each report true. The 3500 ms holds on
        // the main daily and weekly buttons each report false, which gives the expected sequence
        // true, false, true, false.
        hold(activity.findViewById(R.id.db_button9), 1500);
        hold(activity.findViewById(R.id.db_button), 3500);
        hold(activity.findViewById(R.id.wb_button24), 1500);
        hold(activity.findViewById(R.id.wb_button), 3500);
        assertEquals(Arrays.asList(true, false, true, false), reports);
    }

    /**
     * At 29 h 59 min the 24-hour mark is selected, and the reminder shows 15:00. 15 h 1 min more
     * make 45 h, where the alert shows 45:00.
     */
    @Test
    public void weeklyRestRemindsAfter24AndAlertsAt45Hours() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.wb_button), 1500);

        jump(Duration.ofMinutes(29 * 60 + 59));
        assertTrue(activity.findViewById(R.id.wb_button24).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wb_layout_reminder).getVisibility());
        assertEquals("15:00", text(activity, R.id.wb_button_reminder));

        jump(Duration.ofMinutes(15 * 60 + 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wb_layout_alert).getVisibility());
        assertEquals("45:00", text(activity, R.id.wb_button_alert));
    }

    /**
     * The driver-screen bar counts down from 144 hours: just under 100 hours in it reads 44:00. 43
     * h 40 min later (about 143 h 40 min) the warning shows with 00:20 left. 81 more minutes pass
     * 144 hours by about an hour, so the alert shows and the text reads 01:00.
     */
    @Test
    public void interweekRestCountsDown144HoursOnTheDriverScreenBar() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.iwb_button), 1500);

        jump(Duration.ofHours(100).minusSeconds(30));
        assertEquals("44:00", text(activity, R.id.textview_layout_toggle_iwb));

        jump(Duration.ofMinutes(43 * 60 + 40));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iwb_layout_warning).getVisibility());
        assertEquals("00:20", text(activity, R.id.textview_layout_toggle_iwb));

        jump(Duration.ofMinutes(81));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iwb_layout_alert).getVisibility());
        assertEquals("01:00", text(activity, R.id.textview_layout_toggle_iwb));
    }

    /**
     * Holding the traffic-ban control must start ClosedRoadsActivity rather than a timer.
     */
    @Test
    public void interweekRestOpensTheClosedRoads() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.wb_traffic_ban), 1500);

        assertEquals(ClosedRoadsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
