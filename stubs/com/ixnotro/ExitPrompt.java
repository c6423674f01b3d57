/*
 * Stand-in for the ad network SDK's exit prompt: an ad service, not rebuilt. It asks the given
 * question; Yes finishes the activity and No closes the dialog.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitPrompt {
    private static AlertDialog shown;

    public static void show(final Activity activity, String prompt) {
        if (activity.isFinishing() || (shown != null && shown.isShowing())) {
            return;
        }
        shown = new AlertDialog.Builder(activity)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
