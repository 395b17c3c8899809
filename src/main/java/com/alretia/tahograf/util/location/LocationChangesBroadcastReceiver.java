/*
 * Forwards every received broadcast intent to a callback held through a WeakReference, so
 * registration does not keep the callback alive.
 */
package com.alretia.tahograf.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class LocationChangesBroadcastReceiver extends BroadcastReceiver {

    private WeakReference<LocationChangesReceiverCallback> callbackWeakRef;

    /**
     * Here the reference stays null, so onReceive drops every broadcast.
     */
    public LocationChangesBroadcastReceiver() {

    }

    public LocationChangesBroadcastReceiver(@NonNull LocationChangesReceiverCallback callback) {
        callbackWeakRef = new WeakReference<>(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callbackWeakRef != null && callbackWeakRef.get() != null) {
            callbackWeakRef.get().onReceived(intent);
        }
    }
}
