// Stand-in for com.lorenzostanco.utils.ProgressOverlay, written for this app: a blocking progress dialog.
package com.lorenzostanco.utils;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressOverlay {

    private ProgressOverlay() {
    }

    public static ProgressDialog show(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
