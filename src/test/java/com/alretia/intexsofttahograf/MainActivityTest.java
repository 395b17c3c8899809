package com.alretia.intexsofttahograf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    public void storedModeForwardsToTheDriverScreen() {
        PersistantStorage.addProperty("DRIVE_MODE", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(MainActivity.EXTRA_DRIVE_MODE, -1));
    }
}
