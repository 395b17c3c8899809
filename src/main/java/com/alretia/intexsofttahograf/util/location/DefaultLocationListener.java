/*
 * Turns Android location callbacks into broadcasts sent through App.getLocalBroadcastManager().
 * Each position fix goes out under the location-changed action, with the Location attached as an
 * extra. GPS being disabled, enabled, out of service or temporarily unavailable is sent as a plain
 * provider-status intent, so receivers cannot tell these events apart. The callback constructor
 * also registers a LocationChangesBroadcastReceiver for the location-changed action, so the
 * callback gets those broadcasts.
 */
package com.alretia.intexsofttahograf.util.location;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.alretia.intexsofttahograf.App;

public class DefaultLocationListener implements LocationListener {

	public static final String EXTRA_LOCATION_CHANGED = "EXTRA_LOCATION_CHANGED";
	public static final String BROADCAST_ACTION_LOCATION_CHANGED = "BROADCAST_ACTION_LOCATION_CHANGED";
	public static final String BROADCAST_ACTION_PROVIDER_STATUS = "BROADCAST_ACTION_PROVIDER_STATUS";

	public DefaultLocationListener() {
	}

	/**
	 * The receiver listens only for location-changed broadcasts, not provider status, and holds
	 * the callback through a weak reference.
	 */
	public DefaultLocationListener(final LocationChangesReceiverCallback callback) {
		LocationChangesBroadcastReceiver locationReceiver = new LocationChangesBroadcastReceiver(callback);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_LOCATION_CHANGED);
		App.getLocalBroadcastManager().registerReceiver(locationReceiver, intentFilter);
	}

	@Override
	public void onLocationChanged(final Location location) {
		// A null location still sends the broadcast, but without the extra.
		Intent locationChangedIntent = createIntent(BROADCAST_ACTION_LOCATION_CHANGED, EXTRA_LOCATION_CHANGED, location);
		App.getLocalBroadcastManager().sendBroadcast(locationChangedIntent);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only the GPS provider triggers a broadcast; the same extra-less intent is sent as for
		// enabling, so disabled and enabled look identical to receivers.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			Intent gpsStatusIntent = new Intent();
			gpsStatusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
			App.getLocalBroadcastManager().sendBroadcast(gpsStatusIntent);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			Intent gpsStatusIntent = new Intent();
			gpsStatusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
			App.getLocalBroadcastManager().sendBroadcast(gpsStatusIntent);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// AVAILABLE sends nothing; only the two unavailable states of GPS send a status broadcast.
		if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				Intent gpsStatusIntent = new Intent();
				gpsStatusIntent.setAction(BROADCAST_ACTION_PROVIDER_STATUS);
				App.getLocalBroadcastManager().sendBroadcast(gpsStatusIntent);
			}
		}
	}

	/**
	 * If location or extra is null, the intent has the action but no payload, so receivers must
	 * allow for a missing extra.
	 */
	private Intent createIntent(final String action, final String extra, final Location location) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (location != null && extra != null) {
			intent.putExtra(extra, location);
		}
		return intent;
	}
}
