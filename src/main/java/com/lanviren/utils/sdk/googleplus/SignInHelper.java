/*
 * Either hands a failure to the platform's resolution screen, whose answer comes back through
 * onActivityResult with requestCode, or shows a plain alert with one OK button.
 */
package com.lanviren.utils.sdk.googleplus;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.q;

/** Resolves a failed sign-in, or tells the player why it failed. */
public class SignInHelper {

    /** Starts the result's resolution for requestCode; without one, shows errorText. */
    public static boolean resolveConnectionFailure(Activity activity, q client, ConnectionResult result, int requestCode, String errorText) {
        // A false result means only errorText was shown and nothing will come back.
        if (result.hasResolution()) {
            result.startResolutionForResult(activity, requestCode);
            return true;
        }
        showError(activity, errorText);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, String text) {
        showError(activity, text);
    }

    private static void showError(Activity activity, String text) {
        // The null listener means OK just dismisses the alert.
        new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
