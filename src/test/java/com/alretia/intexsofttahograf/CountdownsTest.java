/*
 * Robolectric tests of the driver screen's countdowns: the tachograph's 24-hour countdown and its
 * red alert near the end, the driver card's 28-day count, and the dialog opened by a double tap
 * that adds time to working time or takes it off.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.doubleTap;
import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.idle;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.jump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownsTest {

    @Test
    public void tachographCountsDown24HoursAndWarnsInTheLastHalfHour() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.fragmentTachoshim), 1500);

        // After 20 h 0 min 30 s, 24 h minus that leaves 3 h 59 min 30 s, shown as "03:59", so a
        // part-minute is dropped.
        jump(Duration.ofHours(20).plusSeconds(30));
        assertEquals("03:59", text(activity, R.id.text_view_fragment_tachoshim_timer));

        // Another 3 h 45 min brings the total to 23 h 45 min 30 s. That leaves 14 min 30 s, shown
        // as "00:14", which is within the last half hour, so the red alert animation becomes the
        // background.
        jump(Duration.ofMinutes(3 * 60 + 45));
        assertEquals("00:14", text(activity, R.id.text_view_fragment_tachoshim_timer));
        assertEquals(R.drawable.alert_wt_red_animation,
                shadowOf(activity.findViewById(R.id.fragmentTachoshim).getBackground()).getCreatedFromResId());
    }

    @Test
    public void driverCardCountsDown28Days() {
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.fragmentDriverCard), 1500);
        // 28 days minus 1 h still shows 28, and after 10 more days (17 days 23 h left) it shows
        // 18, so part days count as whole days.
        jump(Duration.ofHours(1));
        assertEquals("28", text(activity, R.id.text_view_fragment_driver_card_timer));

        jump(Duration.ofDays(10));
        assertEquals("18", text(activity, R.id.text_view_fragment_driver_card_timer));
    }

    @Test
    public void doubleTapOnATimerAddsOrTakesOffTime() {
        DriverActivity activity = driver(0);
        doubleTap(activity.findViewById(R.id.wt_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker_dialog_time_changing_hours)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.numberpicker_dialog_time_changing_minutes)).setValue(30);
        // Adding 2 h 30 min to a working time at zero shows "02:30".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02:30", text(activity, R.id.fragment_wt_text_total_time));

        doubleTap(activity.findViewById(R.id.wt_button));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's header shows the timer's current time.
        assertEquals("02:30", ((TextView) dialog.findViewById(R.id.textview_dialog_time_changing_time)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.numberpicker_dialog_time_changing_hours)).setValue(3);
        // Taking 3 h off 2 h 30 min is expected to stop at "00:00" and not go below zero.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("00:00", text(activity, R.id.fragment_wt_text_total_time));
    }
}
