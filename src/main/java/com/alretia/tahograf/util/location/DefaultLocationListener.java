/*
 * Republishes Android location callbacks as local broadcasts through the app's
 * LocalBroadcastManager. Each fix goes out with action BROADCAST_ACTION_LOCATION_CHANGED and
 * carries the Location under EXTRA_LOCATION_CHANGED. GPS enable, disable, out-of-service and
 * temporarily-unavailable events go out as an extra-less BROADCAST_ACTION_PROVIDER_STATUS. The
 * callback constructor also registers a LocationChangesBroadcastReceiver, so one object both emits
 * fixes and hands them to the callback.
 */
package com.alretia.tahograf.util.location;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alretia.tahograf.App;

public class DefaultLocationListener implements LocationListener {

    public final static String BROADCAST_ACTION_LOCATION_CHANGED = "BROADCAST_ACTION_LOCATION_CHANGED";

    public final static String BROADCAST_ACTION_PROVIDER_STATUS = "BROADCAST_ACTION_PROVIDER_STATUS";

    public final static String EXTRA_LOCATION_CHANGED = "EXTRA_LOCATION_CHANGED";

    /**
     * With this constructor no receiver is registered, so broadcasts are only emitted and reach
     * whatever other receivers exist.
     */
    public DefaultLocationListener() {

    }

    public DefaultLocationListener(@NonNull LocationChangesReceiverCallback locationCallback) {
        BroadcastReceiver locationBroadcastReceiver = new LocationChangesBroadcastReceiver(locationCallback);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_LOCATION_CHANGED);
        // The filter holds only the location action, so the status broadcasts this class sends
        // never reach this callback.
        App.getLocalBroadcastManager().registerReceiver(locationBroadcastReceiver, filter);
    }

    @Override
    public void onLocationChanged(Location location) {

        Intent locationNotify = createIntent(BROADCAST_ACTION_LOCATION_CHANGED, EXTRA_LOCATION_CHANGED, location);

        App.getLocalBroadcastManager().sendBroadcast(locationNotify);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the GPS provider dropping to out of service or temporarily unavailable produces a
        // broadcast; AVAILABLE and other providers are ignored.
        if ((status == LocationProvider.OUT_OF_SERVICE ||
                status == LocationProvider.TEMPORARILY_UNAVAILABLE) &&
                provider.equals(LocationManager.GPS_PROVIDER)) {
            Intent statusIntent = new Intent();
            statusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
            App.getLocalBroadcastManager().sendBroadcast(statusIntent);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling and disabling send the same action with no extras, so the intent alone does not
        // tell a receiver which change happened.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            Intent statusIntent = new Intent();
            statusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
            App.getLocalBroadcastManager().sendBroadcast(statusIntent);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            Intent statusIntent = new Intent();
            statusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
            App.getLocalBroadcastManager().sendBroadcast(statusIntent);
        }
    }

    private Intent createIntent(@NonNull String intentAction, @Nullable String extraTag, @Nullable Location location) {
        Intent i = new Intent();
        i.setAction(intentAction);
        // The extra is attached only when both tag and location are non-null; otherwise the intent
        // carries just the action.
        if (location != null && extraTag != null) {
            i.putExtra(extraTag, location);
        }
        return i;
    }
}
