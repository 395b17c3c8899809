/*
 * Shows a licensing error dialog that the user cannot dismiss. Its title and text depend on an
 * error code passed through the fragment arguments. Its buttons open this app's store page, close
 * the host activity, or ask the host DriverActivity to check the license again.
 */
package com.alretia.intexsofttahograf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class LicenseErrorDialogFragment extends DialogFragment {
    public static LicenseErrorDialogFragment newInstance(int errorCode){
        LicenseErrorDialogFragment frag = new LicenseErrorDialogFragment();
        // This fragment-level flag is what stops a back press or an outside tap from dismissing
        // the dialog.
        frag.setCancelable(false);
        Bundle args = new Bundle();
        // Stored in the arguments so the code survives the fragment being recreated.
        args.putInt("errorCode", errorCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments().getInt("errorCode");
        // Generic fallback used for any code other than the two handled below, with the code
        // formatted into the message.
        String message = getString(R.string.message_licensing_error, errorCode);
        String title = getString(R.string.title_licensing_error);

        // 561: not licensed, 341: no Google account signed in
        if(errorCode == 561) {
            title = getString(R.string.title_not_licensed_dialog);
            message = getString(R.string.text_not_licensed_dialog);
        } else if(errorCode == 341) {
            title = getString(R.string.title_not_google_account_login);
            message = getString(R.string.text_not_google_account_login);
        }

        // The recheck button casts the host to DriverActivity, so this dialog may only be shown
        // from that activity.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_buy,
                        (dialog, which) -> {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://market.android.com/details?id=" + getActivity().getPackageName())));
                            // Finishing right after starting the store page means the host is
                            // already closed when the user returns.
                            getActivity().finish();
                })
                .setNegativeButton(R.string.text_exit,
                        (dialog, which) -> {
                            getActivity().finish();
                }).setNeutralButton(R.string.text_recheck, (dialog, which) -> {
                    ((DriverActivity)getActivity()).doCheck();
                }).setCancelable(false).create();
    }
}
