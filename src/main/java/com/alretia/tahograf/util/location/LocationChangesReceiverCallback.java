/*
 * Receives each location-changed intent forwarded by LocationChangesBroadcastReceiver, with the
 * Location under EXTRA_LOCATION_CHANGED.
 */
package com.alretia.tahograf.util.location;

import android.content.Intent;

public interface LocationChangesReceiverCallback {

    void onReceived(Intent intentLocChanged);
}
