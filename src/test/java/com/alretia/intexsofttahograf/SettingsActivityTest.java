/*
 * Drives the settings screen under Robolectric and checks what each control stores in
 * PersistantStorage or starts: the sliders, the reset button, the alarm-sound picker, the
 * screenshots and info buttons, and exit. Each test builds a fresh SettingsActivity through
 * settings() and works its views as a driver would, through slide() or Screens.click(). It then
 * reads the stored properties, or the intents the shadow activity recorded. The exit test also
 * builds a DriverActivity first, because the exit intent is handed to it.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.click;
import static com.alretia.intexsofttahograf.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.alretia.intexsofttahograf.settings.SettingsActivity;
import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs the activity through create, start and resume, so its views and listeners are in place;
     * each call gives a new instance that reads the stored settings again.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Drags the bar to that position and lets go, as a driver does. */
    private static void slide(SettingsActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // Only the release callback is called: setProgress alone just moves the bar, and the
        // screen snaps and stores the value when tracking stops.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void theSlidersSnapAndStoreTheirSettings() {
        SettingsActivity activity = settings();
        // Positions above 50 switch a setting on: 80, 60 and even 51 all store true.
        slide(activity, R.id.seekbar_infinite_alarm, 80);
        slide(activity, R.id.seekbar_enable_screenshot, 60);
        slide(activity, R.id.seekbar_enable_drive_timer, 51);
        assertEquals("true", PersistantStorage.getProperty("PREFERENCE_INFINITE_ALARM"));
        assertEquals("true", PersistantStorage.getProperty("PREFERENCE_SCREENSHOT_ENABLED"));
        assertEquals("true", PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED"));

        // At 50 the bar snaps back to 0 and the setting is stored as false.
        slide(activity, R.id.seekbar_enable_screenshot, 50);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar_enable_screenshot)).getProgress());
        assertEquals("false", PersistantStorage.getProperty("PREFERENCE_SCREENSHOT_ENABLED"));

        // The warning bar has three stops, stored as minutes: 24 stores 30, 74 snaps to 50 and
        // stores 45, and 75 stores 60.
        slide(activity, R.id.seekbar_expire_warning, 24);
        assertEquals("30", PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME"));
        slide(activity, R.id.seekbar_expire_warning, 74);
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekbar_expire_warning)).getProgress());
        assertEquals("45", PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME"));
        slide(activity, R.id.seekbar_expire_warning, 75);
        assertEquals("60", PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME"));

        // A new screen reads the stored 60 back and places the bar at 100.
        assertEquals(100, ((SeekBar) settings().findViewById(R.id.seekbar_expire_warning)).getProgress());
    }

    @Test
    public void switchingTheDriveTimerOffOrResettingMarksItsTimersForReset() {
        // The screen opens with the drive timer already enabled.
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        SettingsActivity activity = settings();
        // The reset button marks both the drive timer and the weekly drive timer for reset.
        click(activity.findViewById(R.id.button_activity_settings_drive_reset));
        assertEquals("true", PersistantStorage.getProperty("REFERENCE_DRIVE_TIMER_NEED_RESET"));
        assertEquals("true", PersistantStorage.getProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET"));

        // The flag is cleared first, so the next assertion proves that switching the timer off
        // sets it again on its own.
        PersistantStorage.addProperty("REFERENCE_DRIVE_TIMER_NEED_RESET", "false");
        slide(activity, R.id.seekbar_enable_drive_timer, 10);
        assertEquals("false", PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED"));
        assertEquals("true", PersistantStorage.getProperty("REFERENCE_DRIVE_TIMER_NEED_RESET"));
    }

    @Test
    public void aPickedAlarmSoundIsCopiedAndTheDefaultRestored() {
        // Every data source gets a 5000 ms length and no preparation delay, so a media player
        // opened on the picked sound does not fail on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SettingsActivity activity = settings();
        Uri picked = Uri.parse("content://sounds/alarm");
        // The content resolver serves three bytes for the picked URI; the stored file's length of
        // 3 later shows that they were copied.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));

        click(activity.findViewById(R.id.select_sound_activity_settings_button));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The shadow hands the picked URI back as the result of the content request, as the system
        // picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The property holds the path of the copy, not the content URI.
        String stored = PersistantStorage.getProperty("userSound");
        assertEquals(3, new File(stored).length());

        click(activity.findViewById(R.id.default_sound_activity_settings_button));
        // The default button removes the property, so getProperty returns null.
        assertEquals(null, PersistantStorage.getProperty("userSound"));
    }

    @Test
    public void openScreenshotsShowsTheirFolder() {
        // The screenshots button opens whatever directory URI is stored here.
        PersistantStorage.addProperty("PREFERENCE_DIRECTORY_URI", "content://media/external/images/media/7");
        SettingsActivity activity = settings();
        click(activity.findViewById(R.id.button_activity_settings_drive_screenshots));

        // The button starts a chooser that wraps a view intent for the stored URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/external/images/media/7"), view.getData());
    }

    @Test
    public void theInfoLineOpensTheDeveloperPage() {
        SettingsActivity activity = settings();
        click(activity.findViewById(R.id.textview_activity_settings_info));

        // The info line also goes through a chooser, and the intent it wraps views the developer
        // page.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.developer.example"), view.getData());
    }

    @Test
    public void exitClosesTheAppAndStopsTheNotificationService() {
        // The driver screen is built with the fine-location permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        DriverActivity driver = Screens.driver(0);
        SettingsActivity activity = settings();
        click(activity.findViewById(R.id.button_exit));
        // Exit does not end the app itself: it starts an intent flagged with EXTRA_EXIT and
        // finishes the settings screen.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertTrue(back.getBooleanExtra(SettingsActivity.EXTRA_EXIT, false));
        assertTrue(activity.isFinishing());

        // The test delivers that intent to the driver screen and resumes it, as the platform would
        // on the way back. The driver then starts the exit activity, stops the notification
        // service and finishes.
        driver.onNewIntent(back);
        driver.onResume();
        idle();
        assertEquals(ExitActivityClass.NAME, shadowOf(driver).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ExitActivityClass.SERVICE, shadowOf(driver).getNextStoppedService().getAction());
        assertTrue(driver.isFinishing());
    }

    /**
     * The class name and the service action are kept as plain strings and compared with the
     * recorded intents' component class name and action.
     */
    private static final class ExitActivityClass {
        static final String NAME = "com.alretia.intexsofttahograf.util.ExitActivity";
        static final String SERVICE = "com.alretia.tahograf.service.NOTIFICATION_SERVICE";
    }
}
