// Stand-in for the Play licensing library's ServerManagedPolicy (not served by any registry):
// allows access only after the server answered LICENSED, which the stand-in server never does.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private int lastResponse = NOT_LICENSED;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
