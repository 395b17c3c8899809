/*
 * Runs a DriverActivity action only when its runtime permission is held. If the permission is
 * already granted, the action is called directly. If not, the permission is requested with request
 * code 1 for GPS updates or 2 for saving an image. onRequestPermissionsResult maps the code back
 * to its action and runs it only when verifyPermissions accepts the results. A denial or an
 * unknown code does nothing.
 */
package com.alretia.intexsofttahograf;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DriverActivityPermissionsDispatcher {
    /**
     * The request calls and the switch use the literals 1 and 2 rather than these constants, so
     * the two have to be kept in step.
     */
    private static final int REQUEST_ENABLEGPSUPDATES = 1;
    private static final int REQUEST_SAVEIMAGE = 2;
    private static final String[] PERMISSION_ENABLEGPSUPDATES = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] PERMISSION_SAVEIMAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private DriverActivityPermissionsDispatcher() {
    }

    static void enableGPSUpdatesWithPermissionCheck(DriverActivity driverActivity) {
        if (PermissionUtils.hasSelfPermissions(driverActivity, PERMISSION_ENABLEGPSUPDATES)) {
            driverActivity.enableGPSUpdates();
        } else {
            ActivityCompat.requestPermissions(driverActivity, PERMISSION_ENABLEGPSUPDATES, 1);
        }
    }

    static void saveImageWithPermissionCheck(DriverActivity driverActivity) {
        if (PermissionUtils.hasSelfPermissions(driverActivity, PERMISSION_SAVEIMAGE)) {
            driverActivity.saveImage();
        } else {
            ActivityCompat.requestPermissions(driverActivity, PERMISSION_SAVEIMAGE, 2);
        }
    }

    /**
     * Has to be called from DriverActivity's own onRequestPermissionsResult so that a granted
     * request resumes the action.
     */
    static void onRequestPermissionsResult(DriverActivity driverActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    driverActivity.enableGPSUpdates();
                    return;
                }
                return;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    driverActivity.saveImage();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
