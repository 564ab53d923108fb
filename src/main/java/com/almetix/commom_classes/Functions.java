/*
 * Holds a static helper that shows a dialog sending the user to this app's system settings page,
 * where a denied location permission can still be granted.
 */
package com.almetix.commom_classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class Functions
{
    /**
     * Shown when a permission is permanently denied: it can then only be granted on this app's
     * settings page.
     */
    public static void showSettingsDialog(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs the location permission. You can grant it in the app settings.");
        builder.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI made from the activity's own package name opens the settings
                // screen on this app's details.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Starts from the given activity, so the settings screen opens on top of it.
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show does not block; the method returns while the dialog is still open, and a button
        // press does the rest.
        builder.show();
    }
}
