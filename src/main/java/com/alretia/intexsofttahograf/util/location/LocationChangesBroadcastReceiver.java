/*
 * Forwards each broadcast intent it receives to a callback held through a weak reference, so
 * registration does not keep the callback alive.
 */
package com.alretia.intexsofttahograf.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class LocationChangesBroadcastReceiver extends BroadcastReceiver {
	private WeakReference<LocationChangesReceiverCallback> callbackWeakRef;

	public LocationChangesBroadcastReceiver() {
	}

	public LocationChangesBroadcastReceiver(final LocationChangesReceiverCallback callback) {
		this.callbackWeakRef = new WeakReference<>(callback);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The no-argument constructor leaves the reference null; in that case, or after the
		// callback is collected, a broadcast does nothing.
		LocationChangesReceiverCallback callback = callbackWeakRef != null ? callbackWeakRef.get() : null;
		if (callback != null) {
			callback.onReceived(intent);
		}
	}
}
