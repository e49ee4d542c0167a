/*
 * Shows a one-button alert dialog with the given title and message, where the OK button only
 * dismisses it.
 */
package com.MitaFen;

import android.app.AlertDialog;
import android.content.Context;

public class AleartDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // status picks the icon: true gives the info icon and false the alert icon. It is unboxed
        // here, so it must not be null.
        alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }
}
