/*
 * Builds the about box as a dialog fragment: an alert titled with the app name and showing the
 * about text, whose OK button has no listener and so only closes it.
 */
package com.nortedor.software.ggm.Dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nortedor.software.ggm.R;

/**
 * About dialog opened from the login menu.
 */
public class DialogAbout extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.about)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
