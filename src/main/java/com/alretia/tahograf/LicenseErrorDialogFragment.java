/*
 * Builds a license-error alert from an integer code passed through the fragment arguments. The two
 * named codes get their own title and text; any other code gets a generic message with the code
 * formatted into it. The buttons open this app's store page and finish the host, simply finish the
 * host, or ask the host to check the license again. Neither the fragment nor the dialog can be
 * cancelled, so one of the three buttons must be used.
 */
package com.alretia.tahograf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a dialog with licensing error details and links to purchase application in Google Play Market.
 */
public class LicenseErrorDialogFragment extends DialogFragment{

    /**
     * Only these two codes select dedicated texts; every other value keeps the generic title and
     * message.
     */
    private static final int ERROR_NOT_LICENSED = 561;
    private static final int ERROR_NOT_MARKET_MANAGED = 341;

    public static LicenseErrorDialogFragment newInstance(int errorCode) {
        LicenseErrorDialogFragment fragment = new LicenseErrorDialogFragment();
        fragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        // The code is read from arguments set in newInstance; a fragment created without those
        // arguments has none, and this line throws.
        int errorCode = getArguments().getInt("errorCode");

        String title = getString(R.string.title_licensing_error);
        // The generic texts are set first, so they remain whenever neither named code matches.
        String message = getString(R.string.message_licensing_error, errorCode);

        if (errorCode == ERROR_NOT_LICENSED) {
            title = getString(R.string.title_not_licensed_dialog);
            message = getString(R.string.text_not_licensed_dialog);
        } else if (errorCode == ERROR_NOT_MARKET_MANAGED) {
            title = getString(R.string.title_not_google_account_login);
            message = getString(R.string.text_not_google_account_login);
        }


        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_buy, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Start Google Play with Tahograf product details.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getActivity().getPackageName()));
                        startActivity(intent);
                        getActivity().finish();

                    }

                })
                .setNegativeButton(R.string.text_exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Close activity
                        getActivity().finish();

                    }

                })
                .setNeutralButton(R.string.text_recheck, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Try to check license again.
                        ((DriverActivity) getActivity()).doCheck();

                    }

                }).setCancelable(false)
                .create();
    }

}
