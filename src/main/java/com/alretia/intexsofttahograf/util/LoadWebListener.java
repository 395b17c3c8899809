/*
 * Load callback; RoadInformationState passes true on completion and false on timeout.
 */
package com.alretia.intexsofttahograf.util;

public interface LoadWebListener {
    void loaded(boolean complete);
}
