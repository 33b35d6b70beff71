/*
 * Holds at most one progress dialog in a static field. Showing a new one dismisses the old one
 * first, and hiding does nothing when none is shown, so calls need not come in pairs.
 */
package com.bravira.barcelonatransfer.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bravira.barcelonatransfer.R;

/**
 * The app's one progress dialog, shared by every screen.
 */
public class SmartDialog {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        // Not cancelable, so only hideProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
