// Stand-in for the Play licensing library's AESObfuscator (not served by any registry): the
// constructor that DriverActivity calls.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
