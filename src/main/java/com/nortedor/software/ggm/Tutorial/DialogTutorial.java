/*
 * Tips alert built as a dialog fragment from string resources; only its positive button writes the
 * flag, so closing it by back or an outside touch leaves the preference unchanged.
 */
package com.nortedor.software.ggm.Tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nortedor.software.ggm.R;

/**
 * Tips dialog; its OK sets the preference "tutorial" so Chat stops showing it.
 */
public class DialogTutorial extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dicas)
                .setMessage(R.string.dicas_texto)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so later reads in the app see true.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("tutorial", true).apply();
                    }
                })
                .create();
    }
}
