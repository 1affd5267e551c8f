/*
 * Keeps one CustomProgressDialog in static fields and shows it on demand for a given Context.
 * Every start overload rebuilds the dialog only when the passed context differs by identity from
 * the one last used; otherwise it reuses the existing instance. It then shows the dialog with the
 * new message if it is not already showing. stopProgressDialog cancels that same instance but
 * keeps the reference, so a later start with the same context shows it again.
 */
package com.example.androidwidgetlibrary.dialog;

import android.content.Context;

public class ProgressBar_util {
    /**
     * Compared by reference to decide whether the cached dialog belongs to the caller's context.
     */
    private static Context contextthis = null;
    private static CustomProgressDialog progressDialog = null;

    public static void startProgressDialog(Context context) {
        if (contextthis != context) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            contextthis = context;
        }
        // A dialog already on screen keeps its current message; new text is applied only when it
        // is shown afresh.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("");
            progressDialog.show();
        }
    }

    public static void startProgressDialog(Context context, String str) {
        if (contextthis != context) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            contextthis = context;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(str);
            progressDialog.show();
        }
    }

    public static void startProgressDialog(Context context, String str, boolean show) {
        if (contextthis != context) {
            progressDialog = CustomProgressDialog.createDialog(context, true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            contextthis = context;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(str);
            progressDialog.show();
        }
    }


    public static void startProgressDialog(boolean cancel, Context context) {
        // The cancel flag is applied only when a dialog is built, so for a repeated context the
        // earlier settings stay, for example a call with cancel false after one with the default
        // true still leaves the dialog cancelable.
        if (contextthis != context) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCancelable(cancel);
            progressDialog.setCanceledOnTouchOutside(cancel);
            contextthis = context;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("");
            progressDialog.show();
        }
    }

    public static void startProgressDialog(boolean cancel, Context context, String str) {
        if (contextthis != context) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCancelable(cancel);
            progressDialog.setCanceledOnTouchOutside(cancel);
            contextthis = context;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(str);
            progressDialog.show();
        }
    }


    public static void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

}
