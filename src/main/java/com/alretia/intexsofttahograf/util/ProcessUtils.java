/*
 * Answers questions about the app's process state. Foreground state is not asked of the system but
 * read from a stored flag that setProcessForeground writes, then combined with the screen-lock
 * result from ViewUtils. Running services and the first running process's importance are checked
 * through ActivityManager.
 */
package com.alretia.intexsofttahograf.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    private static boolean isProcessOnForeground(Context context) {
        String appState = PersistantStorage.getProperty("IS_APP_FOREGROUND");
        return (appState == null || Boolean.parseBoolean(appState)); // true when no state is stored yet
    }

    public static void setProcessForeground(boolean foregroundState) {
        PersistantStorage.addProperty("IS_APP_FOREGROUND", String.valueOf(foregroundState));
    }

    /**
     * Both conditions must hold: with no flag stored and an unlocked screen the result is true,
     * while a stored "false" or a locked screen gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isScreenLocked = ViewUtils.isScreenLocked();
        boolean isOnForeground = isProcessOnForeground(context);
        return isOnForeground && !isScreenLocked;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Services are matched by fully qualified class name, and Integer.MAX_VALUE asks for
            // every running service the system reports.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkImportance(Context context) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final ActivityManager.RunningAppProcessInfo appProcessInfo = appProcesses.get(0);
            // Lower importance values mean more important, so a process at foreground level or
            // above counts.
            if (appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
            }
        }
        return result;

    }
}
