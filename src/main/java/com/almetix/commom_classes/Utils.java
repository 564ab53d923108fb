/*
 * Holds the app's one-button alert dialog helper.
 */
package com.almetix.commom_classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils
{
    /**
     * The app's alert: title "Alert!", the message, and Ok to dismiss it.
     */
    public static void showDialog(String message, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so Back or a tap outside will not close it; only Ok dismisses it.
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
