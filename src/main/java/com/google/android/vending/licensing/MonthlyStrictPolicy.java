/*
 * A license Policy like DailyPolicy but with a 30-day validity. It uses the same preferences file
 * and keys, so each policy reads what the other wrote. If no expiry is stored, the constructor
 * sets one: now plus 30 days if the last response was 256, otherwise now. allowAccess returns
 * false while a network is connected and this instance has not yet processed a server response.
 * Otherwise it allows access when the last response is not 561 and the expiry has not passed. The
 * flag for a processed response lives only in memory, so each new instance starts without it.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class MonthlyStrictPolicy implements Policy {
    /**
     * 30 * 86400000 = 2592000000 ms.
     */
    private static final long EXPIRED_TIME_IN_MILLIS = TimeUnit.DAYS.toMillis(30);
    private static final String PREFS_FILE = "com.android.vending.licensing.DailyPolicy";
    private static final String PREF_LAST_RESPONSE = "lastResponse";
    private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
    private static final String TAG = "Policy";
    private Context mContext;
    private int mLastResponse;
    private PreferenceObfuscator mPreferences;
    private boolean mServerResponse;
    private long mValidityTimestamp;

    public MonthlyStrictPolicy() {
        this.mLastResponse = 291;
    }

    public MonthlyStrictPolicy(Context context, Obfuscator obfuscator) {
        this.mContext = context;
        this.mPreferences = new PreferenceObfuscator(this.mContext.getSharedPreferences(PREFS_FILE, 0), obfuscator);
        this.mLastResponse = Integer.parseInt(this.mPreferences.getString(PREF_LAST_RESPONSE, Integer.toString(291)));
        // A stored value of 0, or a missing one, means no expiry has been recorded yet.
        this.mValidityTimestamp = Long.parseLong(this.mPreferences.getString(PREF_VALIDITY_TIMESTAMP, String.valueOf(0)));
        if (this.mValidityTimestamp == 0) {
            // For example, on first use with a stored 256 the expiry becomes now plus 30 days.
            // With any other code it becomes now, which expires almost immediately.
            setValidityTimestamp(this.mLastResponse != 256 ? 0L : EXPIRED_TIME_IN_MILLIS);
        }
    }

    @Override // com.google.android.vending.licensing.Policy
    public void processServerResponse(int response, ResponseData rawData) {
        // Once this is set, allowAccess stops denying access just because a network is connected
        // and judges by the stored code and expiry instead.
        this.mServerResponse = true;
        setLastResponse(response);
        if (response == 256) {
            setValidityTimestamp(EXPIRED_TIME_IN_MILLIS);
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
        this.mValidityTimestamp = System.currentTimeMillis() + validityTimestamp;
        this.mPreferences.putString(PREF_VALIDITY_TIMESTAMP, Long.toString(this.mValidityTimestamp));
        this.mPreferences.commit();
    }

    @Override // com.google.android.vending.licensing.Policy
    public boolean allowAccess() {
        long currentTimeMillis = System.currentTimeMillis();
        // While online and before any response in this instance, access is denied no matter what
        // is stored.
        if (isNetworkAvailable(this.mContext) && !this.mServerResponse) {
            Log.e(TAG, "launch with internet " + DateUtils.formatElapsedTime(this.mValidityTimestamp - System.currentTimeMillis()));
            return false;
        }
        // Any code except 561 passes here, including the default 291, as long as the current time
        // is within the expiry. The offline path uses the same rule.
        boolean allowed = this.mLastResponse != 561 && currentTimeMillis <= this.mValidityTimestamp;
        Log.e(TAG, "launch with internet " + DateUtils.formatElapsedTime(this.mValidityTimestamp - System.currentTimeMillis()));
        Log.e(TAG, "allowAccess result " + allowed);
        return allowed;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
