package com.alretia.tahograf.fragment;

import permissions.dispatcher.PermissionUtils;

final class DriveTimeFragmentPermissionsDispatcher
{

    /**
     * Identifies this request in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_ENABLEGPSUPDATES = 0;

    private static final String[] PERMISSION_ENABLEGPSUPDATES = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private DriveTimeFragmentPermissionsDispatcher()
    {
    }

    /**
     * Enables GPS updates if the location permission is granted, otherwise requests it.
     *
     * @param target - {@link DriveTimeFragment}.
     */
    static void enableGPSUpdatesWithPermissionCheck(DriveTimeFragment target)
    {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLEGPSUPDATES))
        {
            target.enableGPSUpdates();
        }
        else
        {
            // Requested through the fragment, so the result is delivered to the fragment's
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_ENABLEGPSUPDATES, REQUEST_ENABLEGPSUPDATES);
        }
    }

    /**
     * Enables GPS updates once the location permission request has been granted.
     *
     * @param target       - {@link DriveTimeFragment}.
     * @param requestCode  - code of the finished permission request.
     * @param grantResults - results of the permission request.
     */
    static void onRequestPermissionsResult(DriveTimeFragment target, int requestCode, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_ENABLEGPSUPDATES:
                // If any permission is denied, GPS updates are never requested and no retry
                // follows.
                if (PermissionUtils.verifyPermissions(grantResults))
                {
                    target.enableGPSUpdates();
                }
                break;
            default:
                break;
        }
    }
}
