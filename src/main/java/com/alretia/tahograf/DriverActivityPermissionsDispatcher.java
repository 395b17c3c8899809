/*
 * Puts two DriverActivity actions behind runtime permission checks: enabling GPS updates needs
 * fine location, and saving an image needs external storage writes. Each ...WithPermissionCheck
 * method runs its action at once when the permission is already held; otherwise it requests the
 * permission under its own request code. The activity must forward its permission results to
 * onRequestPermissionsResult, which matches the code and runs the action only if every grant
 * succeeded.
 */
package com.alretia.tahograf;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DriverActivityPermissionsDispatcher {
	/**
	 * Request codes route each result back to its action; any other code is ignored.
	 */
	private static final int REQUEST_ENABLEGPSUPDATES = 1;
	private static final int REQUEST_SAVEIMAGE = 2;

	private static final String[] PERMISSION_ENABLEGPSUPDATES = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

	private static final String[] PERMISSION_SAVEIMAGE = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };


	private DriverActivityPermissionsDispatcher() { }

	static void enableGPSUpdatesWithPermissionCheck(DriverActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ENABLEGPSUPDATES)) {
			 target.enableGPSUpdates();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_ENABLEGPSUPDATES, REQUEST_ENABLEGPSUPDATES);
		}
	}

	static void saveImageWithPermissionCheck(DriverActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVEIMAGE)) {
			 target.saveImage();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE);
		}
	}


	static void onRequestPermissionsResult(DriverActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ENABLEGPSUPDATES:
				if (PermissionUtils.verifyPermissions(grantResults)) {
				     target.enableGPSUpdates();
				}
				// A refused location permission has no follow-up.
				break;
			case REQUEST_SAVEIMAGE:
				if (PermissionUtils.verifyPermissions(grantResults)) {
				     target.saveImage();
				}else {
				   // When no rationale may be shown after a refusal, the refusal is treated as
				   // permanent and goes to a different callback than an ordinary denial.
				   if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVEIMAGE)) {
				      target.onWriteExternalNeverAskAgain();
				   } else {
				      target.onWriteExternalDenied();
				   }
				}
				break;
			default:
				break;
		}
	}
}
