/*
 * Holds no activity reference; each button press goes straight to the static
 * PurchaseActivity.dismissErrorDialog with the dialog and which value.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogDismissListener implements DialogInterface.OnClickListener {
    public PurchaseDialogDismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.dismissErrorDialog(dialogInterface, which);
    }
}
