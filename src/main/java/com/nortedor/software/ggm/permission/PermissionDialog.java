/*
 * Explanation dialog for a permission request, whose request code and message come only from its
 * fragment arguments, which PermissionActivity.showPermissionDialog fills under the REQUEST_CODE
 * and MESSAGE keys.
 */
package com.nortedor.software.ggm.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nortedor.software.ggm.R;

/**
 * Explains why a permission is needed; agree or refuse goes to the activity's
 * OnPermissionDialogListener with the request code it was shown for.
 */
public class PermissionDialog extends DialogFragment {

    static final String REQUEST_CODE = "requestCode";
    static final String MESSAGE = "message";

    public interface OnPermissionDialogListener {
        void onPermissionDialogResult(int requestCode, boolean wasGranted);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read into a final local before the listeners are built, so both click handlers report
        // the code the dialog was shown for.
        final int requestCode = getArguments().getInt(REQUEST_CODE);
        // Throws ClassCastException at dialog creation if the host activity does not implement the
        // listener.
        final OnPermissionDialogListener listener = (OnPermissionDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionDialogResult(requestCode, true);
                    }
                })
                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal reports false; closing by back or an outside touch reports
                        // nothing.
                        listener.onPermissionDialogResult(requestCode, false);
                    }
                })
                .create();
    }
}
