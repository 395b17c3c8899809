/*
 * Writes and reads the system screen brightness setting, clamping requested values to 0–255 and
 * writing only when PermissionManager reports that system settings may be changed.
 */
package com.alretia.intexsofttahograf.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public abstract class BrightnessUtil {
    public static void setBrightness(Context pContext, int pBrightness) {
        // Out-of-range input is clamped rather than rejected, so 300 becomes 255 and -5 becomes 0.
        if (pBrightness < 0)
            pBrightness = 0;
        else if (pBrightness > 255)
            pBrightness = 255;

        ContentResolver cResolver = pContext.getContentResolver();
        PermissionManager pm = new PermissionManager();
        if(pm.canWriteSettings(pContext)) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS,
                    pBrightness);
        } else {
            // Without the permission nothing is written, so the caller must call again once it is
            // granted.
            pm.settingPermission(pContext);
        }
    }

    public static int getBrightness(Context pContext) {
        // A missing setting reads as 0.
        return Settings.System.getInt(pContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
}
