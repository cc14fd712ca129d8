/*
 * Abstract base that asks at runtime for every permission the app's manifest declares.
 * checkPermissions stores the activity and, on API 23 and up, requests the ones not yet granted
 * under code 1212; the host must pass its onRequestPermissionsResult call on to this class. That
 * method sets the static allGranted, and when something was denied it shows either a dialog whose
 * OK runs checkPermissions again or a toast pointing to settings. groupPermissions splits the same
 * list by its current state. Several methods use the stored activity, so checkPermissions must run
 * first.
 */
package com.valsanex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.valsanex.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  abstract class PermissionHelper {

    /**
     * Static, so every instance and caller reads the last result.
     */
    public static boolean allGranted =false;
    private Activity activity;


    /**
     * Used to show a dialog
     *
     * @param activity Context
     * @param msg      Message in dialog
     * @param onclick  The ClickListener for dialog buttons
     */
    private void showRationale(final Activity activity, String msg, DialogInterface.OnClickListener onclick) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("OK", onclick)
                .setNegativeButton("Cancel", onclick).create();
        dialog.show();
    }

    /**
     * If the lookup fails, or the manifest declares nothing so the array is null, the exception is
     * swallowed and the list comes back empty.
     */
    public List<String> getRequestedPermissions() {
        List<String> permissions = new ArrayList<>();
        try {
            String[] requestedPermissions = activity.getApplicationContext().getPackageManager()
                    .getPackageInfo(activity.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requestedPermissions) {
                permissions.add(permission);
            }
        } catch (Exception e) {
        }
        return permissions;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1212:
                List<String> perms = getRequestedPermissions();
                Map<String, Integer> results = new HashMap<>();

                // Initial
                for (String perm : perms) {
                    // Starting every declared permission as granted means that one the system did
                    // not report in this answer counts as granted.
                    results.put(perm, PackageManager.PERMISSION_GRANTED);
                }
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        results.put(permissions[i], grantResults[i]);
                    allGranted = true;

                    for (String perm : perms) {
                        // get never returns null here, because every entry of perms was put in the
                        // map above.
                        if (results.get(perm).equals(PackageManager.PERMISSION_DENIED)) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (!allGranted) {
                        boolean showRationale = false;
                        for (String perm : perms) {
                            // This returns false for granted permissions, so only denied ones can
                            // turn showRationale on.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                                showRationale = true;
                                break;
                            }
                        }

                        if (!showRationale) {
                            // user also checked "never ask again"
                            showSettingsPrompt(activity);

                        } else {
                            showPermissionRationale(activity);

                        }
                    }
                }
                break;
        }
    }

    public boolean checkPermissions(final Activity activity) {
        this.activity=activity;
        // Below API 23 permissions are granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = getRequestedPermissions();
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(permission);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        1212);
                // The result arrives later through onRequestPermissionsResult.
                return false;
            }
        }
        // Nothing to ask: callers read allGranted, which only a request's answer would set.
        allGranted = true;
        return true;
    }

    /**
     * Used to diffrentiate between denied and granted permissions
     *
     */
    public class PermissionResult {
        public ArrayList<String> grantedPermissions;
        public ArrayList<String> deniedPermissions;

        PermissionResult(ArrayList<String> granted, ArrayList<String> denied) {
            this.deniedPermissions = denied;
            this.grantedPermissions = granted;
        }
    }

    /**
     * Used to group the Permissions
     *
     * @return list holding the granted and denied permissions
     */
    public ArrayList<PermissionResult> groupPermissions() {
        // The list always holds exactly one PermissionResult.
        ArrayList<PermissionResult> results=new ArrayList<PermissionResult>();
        ArrayList<String> granted = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();
        List<String> permissions = getRequestedPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED)
                granted.add(permission);
            else
                denied.add(permission);
        }
        results.add(new PermissionResult(granted, denied));
        return results;
    }

    /**
     * Show Rationale for app permission requirement
     *
     * @param activity
     */
    public void showPermissionRationale(final Activity activity) {
        String msg = "Some Permission required for this app, please grant permission for the same";
        showRationale(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Cancel does nothing; OK runs checkPermissions again, which asks only for the
                    // permissions still missing.
                    case DialogInterface.BUTTON_POSITIVE:

                        checkPermissions(activity);
                        break;

                }
            }
        });
    }

    /**
     * Show Rationale for Always deny prompt
     *
     * @param activity
     */
    public void showSettingsPrompt(final Activity activity) {
        String msg = "Go to Settings\n You Must Allow All permissions ";
        // Only a toast is shown; nothing here opens the settings screen.
        AppUtils.showToast(activity,msg);

    }
}
