/*
 * Exercises MainActivity, the screen for choosing between one-driver and two-driver mode. Each
 * test builds the activity with Robolectric, taps a button through the Screens helper, and then
 * reads the started intent, the stopped service and the stored DRIVE_MODE property.
 */
package com.alretia.intexsofttahograf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * With no DRIVE_MODE stored by this test, setup must leave both mode buttons visible and start
     * no activity, so that the chooser stays on screen.
     */
    @Test
    public void startShowsTheChooser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.one_driver_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.two_drivers_button).getVisibility());
        assertNotNull(activity.findViewById(R.id.closed_roads_button));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void choosingAModeOpensItsDriverScreenAndAChangedModeStopsTheNotifications() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(activity.findViewById(R.id.one_driver_button));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // One-driver mode travels as 0 in the intent extra and is stored as the string "0". The
        // first choice also stops a service, because no earlier mode existed.
        assertEquals(0, started.getIntExtra(MainActivity.EXTRA_DRIVE_MODE, -1));
        assertEquals("0", PersistantStorage.getProperty("DRIVE_MODE"));
        assertNotNull(shadowOf(activity).getNextStoppedService());

        // EXTRA_CHOOSING reopens the chooser even though a mode is now stored. The button for the
        // stored mode comes up selected.
        Intent choosing = new Intent(activity, MainActivity.class).putExtra(MainActivity.EXTRA_CHOOSING, true);
        activity = Robolectric.buildActivity(MainActivity.class, choosing).setup().get();
        assertTrue(activity.findViewById(R.id.one_driver_button).isSelected());
        Screens.tap(activity.findViewById(R.id.one_driver_button));
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra(MainActivity.EXTRA_DRIVE_MODE, -1));
        // Choosing the same mode again still opens the driver screen, but it stops no service, so
        // the running notifications go on.
        assertNull(shadowOf(activity).getNextStoppedService());

        activity = Robolectric.buildActivity(MainActivity.class, choosing).setup().get();
        Screens.tap(activity.findViewById(R.id.two_drivers_button));
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(MainActivity.EXTRA_DRIVE_MODE, -1));
        // Switching to two-driver mode (1) stops the service by its notification action and
        // overwrites the stored mode with "1".
        assertEquals("com.alretia.tahograf.service.NOTIFICATION_SERVICE", shadowOf(activity).getNextStoppedService().getAction());
        assertEquals("1", PersistantStorage.getProperty("DRIVE_MODE"));
    }

    /**
     * A stored DRIVE_MODE skips the chooser: setup alone starts DriverActivity and passes the
     * stored value 1 as the mode extra.
     */
    @Test
    public void storedModeForwardsToTheDriverScreen() {
        PersistantStorage.addProperty("DRIVE_MODE", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(MainActivity.EXTRA_DRIVE_MODE, -1));
    }
}
