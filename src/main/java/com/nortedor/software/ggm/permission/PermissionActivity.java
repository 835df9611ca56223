/*
 * Base activity that turns runtime permission checks into three subclass callbacks.
 * enablePermissions filters the given permissions to those not yet held, then reports success,
 * asks the system, or hands the missing ones to the subclass. The system's answer returns through
 * onRequestPermissionsResult, which sorts it into granted and denied. showPermissionDialog lets a
 * subclass explain a need first, with the answer coming back through PermissionDialog's listener,
 * which the subclass must implement.
 */
package com.nortedor.software.ggm.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that asks for runtime permissions and reports the outcome through the three
 * onPermissions callbacks.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * All already granted: onPermissionsGranted. Else the missing ones are asked of the system
     * when askNow is true, or handed to onPermissionsNeeded.
     */
    protected void enablePermissions(int requestCode, boolean askNow, String... permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            // Passes the whole requested list, since every one is already held; a call with no
            // permissions at all also ends here.
            onPermissionsGranted(requestCode, Arrays.asList(permissions));
        } else if (askNow) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), requestCode);
        } else {
            onPermissionsNeeded(requestCode, needed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The system may return empty arrays when the request is interrupted, and then neither
        // callback runs.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A single denial decides: in a mixed answer the granted ones are not reported.
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        } else if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
    }

    /**
     * Shows PermissionDialog with the message; the answer goes to the activity's
     * PermissionDialog.OnPermissionDialogListener with the same requestCode.
     */
    protected void showPermissionDialog(int requestCode, String message) {
        Bundle args = new Bundle();
        // Stored in arguments rather than fields, so the dialog keeps its code and message when it
        // is re-created.
        args.putInt(PermissionDialog.REQUEST_CODE, requestCode);
        args.putString(PermissionDialog.MESSAGE, message);
        PermissionDialog dialog = new PermissionDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "permission");
    }

    protected abstract void onPermissionsGranted(int requestCode, List<String> permissions)
            throws SecurityException;

    protected abstract void onPermissionsNeeded(int requestCode, List<String> permissions);

    protected abstract void onPermissionsDenied(int requestCode, List<String> permissions);
}
