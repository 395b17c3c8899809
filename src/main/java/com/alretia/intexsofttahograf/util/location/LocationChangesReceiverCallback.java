/*
 * Receives the intent that LocationChangesBroadcastReceiver forwards unchanged.
 */
package com.alretia.intexsofttahograf.util.location;

import android.content.Intent;

public interface LocationChangesReceiverCallback {
	void onReceived(final Intent intent);
}
