// Stand-in for the Play licensing library's Obfuscator (not served by any registry). Nothing
// stores licence data here, so it has no members.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
