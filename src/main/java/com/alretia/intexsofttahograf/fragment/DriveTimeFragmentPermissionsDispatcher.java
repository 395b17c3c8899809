/*
 * Runs DriveTimeFragment.enableGPSUpdates only with ACCESS_FINE_LOCATION granted. If the
 * permission is already held it calls it directly. Otherwise it requests the permission with code
 * 0, and when the fragment forwards the result, it enables updates only if every grant result is
 * granted.
 */
package com.alretia.intexsofttahograf.fragment;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class DriveTimeFragmentPermissionsDispatcher {
  private static final int REQUEST_ENABLEGPSUPDATES = 0;

  private static final String[] PERMISSION_ENABLEGPSUPDATES = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private DriveTimeFragmentPermissionsDispatcher() {
  }

  static void enableGPSUpdatesWithPermissionCheck(DriveTimeFragment target) {
    FragmentActivity activity = target.getActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_ENABLEGPSUPDATES)) {
      target.enableGPSUpdates();
    } else {
      target.requestPermissions(PERMISSION_ENABLEGPSUPDATES, REQUEST_ENABLEGPSUPDATES);
    }
  }

  static void onRequestPermissionsResult(DriveTimeFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ENABLEGPSUPDATES:
      // Any other request code is ignored, as is a denial.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.enableGPSUpdates();
      }
      break;
      default:
      break;
    }
  }
}
