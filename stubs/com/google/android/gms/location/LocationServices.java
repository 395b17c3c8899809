// Stand-in for Google Play services' LocationServices: fused location needs the Play services app,
// which no host here has, so the client hands requests on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
