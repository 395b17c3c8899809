package com.google.android.vending.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.util.Log;

public class DailyPolicy implements Policy {
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms.
     */
    private static final long DAY_IN_MILLIS = 86400000;
    private static final String PREFS_FILE = "com.android.vending.licensing.DailyPolicy";
    private static final String PREF_LAST_RESPONSE = "lastResponse";
    private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
    private Context mContext;
    private int mLastResponse;
    private PreferenceObfuscator mPreferences;
    private long mValidityTimestamp;

    public DailyPolicy() {
        this.mLastResponse = 291;
    }

    public DailyPolicy(Context context, Obfuscator obfuscator) {
        this.mContext = context;
        this.mPreferences = new PreferenceObfuscator(this.mContext.getSharedPreferences(PREFS_FILE, 0), obfuscator);
        this.mLastResponse = Integer.parseInt(this.mPreferences.getString(PREF_LAST_RESPONSE, Integer.toString(291)));
        // When no value is stored, the default is DAY_IN_MILLIS read as an absolute timestamp, one
        // day after the epoch. That time is already past, so an online check fails until a
        // response of 256 is processed.
        this.mValidityTimestamp = Long.parseLong(this.mPreferences.getString(PREF_VALIDITY_TIMESTAMP, String.valueOf(DAY_IN_MILLIS)));
    }

    @Override // com.google.android.vending.licensing.Policy
    public void processServerResponse(int response, ResponseData rawData) {
        // The code is stored for every response, including ones that leave the expiry unchanged.
        setLastResponse(response);
        if (response == 256) {
            setValidityTimestamp(DAY_IN_MILLIS);
        } else if (response == 561) {
            setValidityTimestamp(0);
        }
    }

    public void setLastResponse(int lastResponse) {
        this.mLastResponse = lastResponse;
        this.mPreferences.putString(PREF_LAST_RESPONSE, Integer.toString(lastResponse));
        this.mPreferences.commit();
    }

    public void setValidityTimestamp(long validityTimestamp) {
        // Takes an offset, not an absolute time. For example, with now at 1000000 and an offset of
        // one day, the expiry becomes 87400000.
        this.mValidityTimestamp = System.currentTimeMillis() + validityTimestamp;
        this.mPreferences.putString(PREF_VALIDITY_TIMESTAMP, Long.toString(this.mValidityTimestamp));
        this.mPreferences.commit();
    }

    @Override // com.google.android.vending.licensing.Policy
    public boolean allowAccess() {
        Log.d("allowAccess", "allowAccess");
        long currentTimeMillis = System.currentTimeMillis();
        if (isNetworkAvailable(this.mContext)) {
            boolean allowed = this.mLastResponse == 256 && currentTimeMillis <= this.mValidityTimestamp;
            // The remaining time is formatted only for logging and does not affect the result.
            Log.d("allowAccess", "result: " + allowed + " validityTimestamp" + DateUtils.formatElapsedTime(this.mValidityTimestamp - currentTimeMillis));
            return allowed;
        }
        // Without a network connection the expiry is ignored.
        return this.mLastResponse == 256;
    }

    private boolean isNetworkAvailable(Context context) {
        // Treats the network as available only when there is an active network and it reports
        // being connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
