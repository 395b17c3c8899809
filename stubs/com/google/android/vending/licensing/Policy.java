// Stand-in for the Play licensing library's Policy (not served by any registry): only the members
// that LicenseChecker calls.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 256;
    int NOT_LICENSED = 561;

    void processServerResponse(int response);

    boolean allowAccess();
}
