package com.alretia.intexsofttahograf.util.geocode;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.alretia.intexsofttahograf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GeocodeUtilsTest {

    private static String codeAt(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return GeocodeUtils.getCurrentPlaceCode(location);
    }

    /** The geocoder is static: the app's own places go back for the tests that follow. */
    @After
    public void reloadTheAppsPlaces() throws IOException {
        GeocodeUtils.init(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.places));
    }

    @Test
    public void aFixTakesTheCodeOfTheNearestPlaceOverTheEarth() throws IOException {
        GeocodeUtils.init(new ByteArrayInputStream(("0 0 A\n0 10 B\n10 0 C\n60 0 N\n70 18 S\n0 179 FR\n0 -170 E\n").getBytes()));

        assertEquals("B", codeAt(1, 6));
        assertEquals("C", codeAt(6, 1));
        // At 60 degrees north a degree of longitude is half as long: 18 of them (9 degrees over the
        // earth) lie nearer than 10 degrees of latitude.
        assertEquals("N", codeAt(60, 18));
        // Across the date line, 179 east is nearer to 179.5 west than 170 west is.
        assertEquals("FR", codeAt(0, -179.5));
    }
}
