package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.driver;
import static com.alretia.intexsofttahograf.Screens.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alretia.intexsofttahograf.fragment.CalendarSecondModeFragment;
import com.alretia.intexsofttahograf.fragment.DBFragment;
import com.alretia.intexsofttahograf.fragment.DBSecondModeFragment;
import com.alretia.intexsofttahograf.fragment.WTFragment;
import com.alretia.intexsofttahograf.fragment.WTSecondModeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {

    @Test
    public void oneDriverModeShowsItsTimersBehindTheLicenceDialog() {
        DriverActivity activity = driver(0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragments).getVisibility());
        assertTrue(fragment(activity, R.id.fragmentWT) instanceof WTFragment);
        assertTrue(fragment(activity, R.id.fragmentDB) instanceof DBFragment);
        LicenseErrorDialogFragment dialog = (LicenseErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void twoDriverModeShowsTheSecondModeTimers() {
        DriverActivity activity = driver(1);

        assertTrue(fragment(activity, R.id.fragmentWT) instanceof WTSecondModeFragment);
        assertTrue(fragment(activity, R.id.fragmentDB) instanceof DBSecondModeFragment);
        assertTrue(fragment(activity, R.id.fragmentCalendar) instanceof CalendarSecondModeFragment);
    }
}
