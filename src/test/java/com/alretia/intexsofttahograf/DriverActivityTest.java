/*
 * Robolectric tests of DriverActivity. They cover which fragments each mode shows, the licence
 * dialog's three buttons, the country buttons filled from GPS fixes by the offline geocoder,
 * picking a country by hand, the screenshot taken at a crossing, the calendar lock, the sound
 * toggle, the interweek bar, the swipes to settings and to the mode chooser, and whether every
 * warning, alert and reminder row shows at full height. The screen starts through driver(mode),
 * with 0 for one driver and 1 and 2 for the two-driver and GPS modes.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.doubleTap;
import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.fragment;
import static com.alretia.intexsofttahograf.Screens.gpsFix;
import static com.alretia.intexsofttahograf.Screens.hold;
import static com.alretia.intexsofttahograf.Screens.idle;
import static com.alretia.intexsofttahograf.Screens.jump;
import static com.alretia.intexsofttahograf.Screens.text;
import static com.alretia.intexsofttahograf.Screens.pass;
import static com.alretia.intexsofttahograf.Screens.swipe;
import static com.alretia.intexsofttahograf.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alretia.intexsofttahograf.fragment.CalendarSecondModeFragment;
import com.alretia.intexsofttahograf.fragment.DBFragment;
import com.alretia.intexsofttahograf.fragment.DBSecondModeFragment;
import com.alretia.intexsofttahograf.fragment.WTFragment;
import com.alretia.intexsofttahograf.fragment.WTSecondModeFragment;
import com.alretia.intexsofttahograf.settings.SettingsActivity;
import com.alretia.intexsofttahograf.util.CountriesUtils;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.geocode.GeocodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {

    /**
     * Finds the licence error fragment under the tag "alert" and returns its AlertDialog so tests
     * can press its buttons; if the fragment is missing, getDialog throws a NullPointerException.
     */
    private static AlertDialog licenceDialog(DriverActivity activity) {
        LicenseErrorDialogFragment dialog = (LicenseErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        return (AlertDialog) dialog.getDialog();
    }

    /** Starts the driver screen with GPS allowed, the geocoder loaded and a fix in Warsaw. */
    private static DriverActivity driverInPoland() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverActivity activity = driver(0);
        // The geocoder loads on a background task, so the helper checks every 10 ms until its tree
        // is set. It then runs posted work, including the task's callback, before sending the
        // Warsaw fix.
        while (GeocodeUtils.getReverseGeoCode() == null) {
            Thread.sleep(10);
        }
        idle();
        gpsFix(52.23, 21.01, 0);
        return activity;
    }

    @Test
    public void oneDriverModeShowsItsTimersBehindTheLicenceDialog() {
        DriverActivity activity = driver(0);

        // In one-driver mode the fragment area is visible with the plain WT and DB fragments,
        // while the licence dialog shows on top.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragments).getVisibility());
        assertTrue(fragment(activity, R.id.fragmentWT) instanceof WTFragment);
        assertTrue(fragment(activity, R.id.fragmentDB) instanceof DBFragment);
        assertTrue(licenceDialog(activity).isShowing());
    }

    @Test
    public void twoDriverAndGpsModesShowTheSecondModeTimers() {
        // Modes 1 and 2 are both expected to use the second-mode WT, DB and calendar fragments.
        for (int mode = 1; mode <= 2; mode++) {
            DriverActivity activity = driver(mode);

            assertTrue(fragment(activity, R.id.fragmentWT) instanceof WTSecondModeFragment);
            assertTrue(fragment(activity, R.id.fragmentDB) instanceof DBSecondModeFragment);
            assertTrue(fragment(activity, R.id.fragmentCalendar) instanceof CalendarSecondModeFragment);
        }
    }

    @Test
    public void licenceDialogBuysExitsOrChecksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverActivity activity = driver(0);
        // Neutral checks the licence again, and the dialog is expected to be on screen again
        // afterwards.
        licenceDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        idle();
        assertTrue(licenceDialog(activity).isShowing());

        // Positive opens an ACTION_VIEW link ending in id= and the package name, then finishes the
        // screen. Negative, on a freshly started screen, only finishes it.
        licenceDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=" + activity.getPackageName()));
        assertTrue(activity.isFinishing());

        activity = driver(0);
        licenceDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGpsFixShowsTheCountryOnBothBorderButtons() throws InterruptedException {
        DriverActivity activity = driverInPoland();

        // The Warsaw fix fills the start button with PL and Poland and the end button's code with
        // PL. A Berlin fix then changes only the end button, to D and Germany.
        assertEquals("PL", text(activity, R.id.textview_country_buttons_start_code));
        assertEquals("Poland", text(activity, R.id.textview_country_buttons_start_name));
        assertEquals("PL", text(activity, R.id.textview_country_buttons_end_code_text));

        gpsFix(52.52, 13.40, 0);
        assertEquals("D", text(activity, R.id.textview_country_buttons_end_code_text));
        assertEquals("Germany", text(activity, R.id.textview_country_buttons_end_name));
    }

    @Test
    public void holdingStartThenEndMarksTheCrossingAndResetsItLater() throws InterruptedException {
        DriverActivity activity = driverInPoland();
        // A 1.1 s hold on start selects it, fills its date and stores WT_SYNC_IS_ACTIVE. After the
        // Berlin fix, holding end selects end while start keeps PL.
        hold(activity.findViewById(R.id.layout_country_buttons_start), 1100);
        assertTrue(activity.findViewById(R.id.textview_country_buttons_start_text).isSelected());
        assertFalse(text(activity, R.id.texxtview_country_buttons_start_date).isEmpty());
        assertEquals("true", PersistantStorage.getProperty("WT_SYNC_IS_ACTIVE"));

        gpsFix(52.52, 13.40, 0);
        hold(activity.findViewById(R.id.layout_country_buttons_end), 1100);
        assertTrue(activity.findViewById(R.id.textview_country_buttons_end_text).isSelected());
        assertEquals("PL", text(activity, R.id.textview_country_buttons_start_code));
        assertEquals("D", text(activity, R.id.textview_country_buttons_end_code_text));

        // 20 s later both marks and the start date are expected to be cleared.
        pass(20000);
        assertFalse(activity.findViewById(R.id.textview_country_buttons_start_text).isSelected());
        assertFalse(activity.findViewById(R.id.textview_country_buttons_end_text).isSelected());
        assertEquals("", text(activity, R.id.texxtview_country_buttons_start_date));
    }

    @Test
    public void doubleTapPicksTheCountryByHand() throws InterruptedException {
        DriverActivity activity = driverInPoland();
        // A double tap opens a single-choice country list whose checked row is the current
        // country, PL.
        doubleTap(activity.findViewById(R.id.layout_country_buttons_start));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("PL", ((TextView) list.getAdapter().getView(list.getCheckedItemPosition(), null, list)
                .findViewById(R.id.country_cod_text_view)).getText().toString());

        // France's position is looked up in CountriesUtils' list to find the row to click; if the
        // list had no "F", the loop would run past its end and throw. Picking France and
        // confirming shows F and the manual-choice indicator.
        int france = 0;
        while (!CountriesUtils.getCountriesList().get(france).getCode().equals("F")) {
            france++;
        }
        shadowOf(list).performItemClick(france);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("F", text(activity, R.id.textview_country_buttons_start_code));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_button_manual_indicator_view).getVisibility());
    }

    @Test
    public void theEndTakesAScreenshotWithTheCoordinatesWhenEnabled() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersistantStorage.addProperty("PREFERENCE_SCREENSHOT_ENABLED", "true");
        // The Pictures folder is created first so the screenshot has somewhere to go.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        DriverActivity activity = driverInPoland();
        hold(activity.findViewById(R.id.layout_country_buttons_start), 1100);
        gpsFix(52.52, 13.40, 0);
        hold(activity.findViewById(R.id.layout_country_buttons_end), 1100);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_driver_coords).getVisibility());
        assertEquals("Lat 52.23, lon 21.01", text(activity, R.id.texview_activity_driver_coords_start));
        // The end longitude 13.40 is expected to read "13.4", without the trailing zero.
        assertEquals("Lat 52.52, lon 13.4", text(activity, R.id.texview_activity_driver_coords_end));

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Antibag");
        // Saving is waited for during up to 200 rounds of a 10 ms sleep plus idle(), about 2 s.
        // Then the first file must be a PNG, and 3 s later the coordinates layer must be hidden
        // again.
        for (int i = 0; i < 200 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(folder.list()[0].endsWith(".png"));
        pass(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_activity_driver_coords).getVisibility());
    }

    @Test
    public void theCalendarUnlocksBySlidingAndRelocksAfterFiveTicks() {
        DriverActivity activity = driver(0);
        View blocker = activity.findViewById(R.id.layout_activity_driver_blocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());

        // Tapping the blocker shows the slide control, and tapping its seekbar container unlocks
        // the calendar within 400 ms. The calendar is still open 3.4 s after that and locked again
        // by 5.9 s.
        tap(blocker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_activity_driver_toggle).getVisibility());
        tap(activity.findViewById(R.id.container_seekbar_enable_calendar));
        pass(400);
        assertEquals(View.GONE, blocker.getVisibility());

        pass(3000);
        assertEquals(View.GONE, blocker.getVisibility());
        pass(2500);
        assertEquals(View.VISIBLE, blocker.getVisibility());
    }

    @Test
    public void aOneSecondHoldTurnsTheSoundOffAndOn() {
        DriverActivity activity = driver(0);
        View sound = activity.findViewById(R.id.image_view_disable_sound);
        // A 500 ms hold changes nothing; each 1.1 s hold flips the sound setting, and the off
        // state is stored in PREFERENCE_IS_SOUND_DISABLED.
        hold(sound, 500);
        assertFalse(DriverActivity.isSoundDisabled);

        hold(sound, 1100);
        assertTrue(DriverActivity.isSoundDisabled);
        assertEquals("true", PersistantStorage.getProperty("PREFERENCE_IS_SOUND_DISABLED"));
        hold(sound, 1100);
        assertFalse(DriverActivity.isSoundDisabled);
    }

    @Test
    public void theInterweekBarCollapsesAndExpands() {
        DriverActivity activity = driver(0);
        View iwb = activity.findViewById(R.id.layout_iwb);
        // The bar must already be laid out with a positive height. Each click animates the layout
        // height, to 0 and then back to that height, and is checked after 1 s, which is well past
        // ViewUtils' 300 ms animation.
        int height = iwb.getHeight();
        assertTrue(height > 0);

        activity.findViewById(R.id.layout_activity_driver_toggle_iwb).performClick();
        pass(1000);
        assertEquals(0, iwb.getLayoutParams().height);

        activity.findViewById(R.id.layout_activity_driver_toggle_iwb).performClick();
        pass(1000);
        assertEquals(height, iwb.getLayoutParams().height);
    }

    @Test
    public void swipingLeftOpensSettingsAndRightTheModeChooser() {
        DriverActivity activity = driver(0);
        // A swipe by -0.5 of the width goes left and opens SettingsActivity; +0.5 goes right and
        // opens MainActivity with EXTRA_CHOOSING set to true.
        swipe(activity.findViewById(R.id.activity_driver), -0.5f);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        swipe(activity.findViewById(R.id.activity_driver), 0.5f);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra(MainActivity.EXTRA_CHOOSING, false));
    }

    /** Every warning, alert and reminder row that shows gets its whole height on the screen. */
    private static void assertRowsWhole(DriverActivity activity, View view, String state, Set<String> seen) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
        // Only ids whose entry names end in _layout_warning, _layout_alert or _layout_reminder are
        // checked, and each name is added to seen.
        if (name.matches(".*_layout_(warning|alert|reminder)")) {
            Rect shown = new Rect();
            view.getGlobalVisibleRect(shown);
            // The row is measured at its own width with unbounded height, which gives the height
            // it needs. Its on-screen rect must be at least that tall, so a clipped row fails and
            // the message names the row and the moment.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertTrue(name + " at " + state, view.getHeight() > 0 && shown.height() >= view.getMeasuredHeight());
            seen.add(name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertRowsWhole(activity, ((ViewGroup) view).getChildAt(i), state, seen);
            }
        }
    }

    /**
     * A fixed portrait screen and native graphics give real layout sizes and visible rects.
     */
    @Test
    @Config(qualifiers = "w411dp-h860dp-port-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void warningAlertAndReminderRowsShowWholeInBothModes() {
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        // The one-driver row has five timer buttons; the two-driver row has no sb_button.
        int[][] buttons = {{R.id.wt_button, R.id.sb_button, R.id.db_button, R.id.wb_button, R.id.iwb_button},
                {R.id.wt_button, R.id.db_button, R.id.wb_button, R.id.iwb_button}};
        for (int mode = 0; mode < 2; mode++) {
            DriverActivity activity = driver(mode);
            for (int button : buttons[mode]) {
                hold(activity.findViewById(button), 1500);
            }
            Set<String> seen = new TreeSet<>();
            int hours = 0;
            jump(Duration.ofMinutes(40));
            // hh:40: WT's warning before 15 h (one driver) or 21 h (two), WB's reminder after 24 h,
            // IWB's warning before 144 h; every limit passed at the next.
            for (int at : new int[]{0, 14, 20, 28, 45, 143, 144}) {
                // The jumps are differences between stops, so going from 14 to 20 jumps 6 h and
                // each check falls at hh:40; pass(100) lets the screen update before the walk.
                jump(Duration.ofHours(at - hours));
                pass(100);
                hours = at;
                assertRowsWhole(activity, activity.findViewById(R.id.layout_fragments), "mode " + mode + ", " + at + ":40", seen);
            }
            // Across all stops, the checks must meet 9 distinct rows in one-driver mode and 8 in
            // two-driver mode.
            assertEquals(mode == 0 ? 9 : 8, seen.size());
            for (int button : buttons[mode]) {
                // A 3.5 s hold on every started timer resets it before the next mode.
                hold(activity.findViewById(button), 3500);
            }
        }
    }
}
