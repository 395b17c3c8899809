// Stand-in for the Play licensing library's LicenseChecker (not served by any registry). There is
// no Play Store licence server here: the stand-in server always answers NOT_LICENSED (561), the
// policy records it, and the callback hears dontAllow on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Policy policy;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        handler.post(() -> {
            policy.processServerResponse(Policy.NOT_LICENSED);
            if (policy.allowAccess()) {
                callback.allow(Policy.LICENSED);
            } else {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
