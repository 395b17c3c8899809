package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.idle;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.jump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DriveTimerTest {

    private static void fix(float speed) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.2);
        location.setLongitude(21.0);
        location.setAccuracy(10);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    @Test
    public void movingRunsTheDriveTimerAndStoppingPausesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        DriverActivity activity = driver(0);
        hold(activity.findViewById(R.id.wt_button), 1500);
        assertEquals("true", PersistantStorage.getProperty("DT_IS_PAUSED"));

        fix(20);
        assertEquals("false", PersistantStorage.getProperty("DT_IS_PAUSED"));
        jump(Duration.ofHours(1));
        assertEquals("01:00", text(activity, R.id.textview_fragment_wt_drive_time));
        assertEquals("01:00", text(activity, R.id.textview_fragment_week_timers_second));

        fix(0);
        fix(0);
        assertEquals("true", PersistantStorage.getProperty("DT_IS_PAUSED"));
        jump(Duration.ofHours(1));
        assertEquals("01:00", text(activity, R.id.textview_fragment_wt_drive_time));
    }
}
