/*
 * Shared string constants; the first three each hold their own name as their value.
 */
package com.alretia.intexsofttahograf.util;

public interface ConstUtils {
    String BUTTONDB_CONTEXT = "BUTTONDB_CONTEXT";
    String BUTTONDB_9H_CONTEXT = "BUTTONDB_9H_CONTEXT";
    String BUTTONDB_11H_CONTEXT = "BUTTONDB_11H_CONTEXT";

    String XIAOMI = "xiaomi";
}
