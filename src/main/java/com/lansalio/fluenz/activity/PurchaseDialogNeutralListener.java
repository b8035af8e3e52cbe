/*
 * Holds no activity reference; each button press goes straight to the static
 * PurchaseActivity.dismissDialog with the dialog and which value.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogNeutralListener implements DialogInterface.OnClickListener {
    public PurchaseDialogNeutralListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.dismissDialog(dialogInterface, which);
    }
}
