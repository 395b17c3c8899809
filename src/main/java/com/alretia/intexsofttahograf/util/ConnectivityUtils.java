/*
 * Reports whether the device has an active network that is connected or still connecting, and
 * returns false when the connectivity service or the active network is unavailable.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting already counts as connected.
            if (networkInfo != null)
                return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }
}
