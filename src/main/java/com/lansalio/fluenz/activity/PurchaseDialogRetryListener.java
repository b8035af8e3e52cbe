/*
 * Holds no activity reference; each button press goes straight to the static
 * PurchaseActivity.dismissSecondaryDialog with the dialog and which value.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogRetryListener implements DialogInterface.OnClickListener {
    public PurchaseDialogRetryListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.dismissSecondaryDialog(dialogInterface, which);
    }
}
