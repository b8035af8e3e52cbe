/*
 * Holds no activity reference; each button press goes straight to the static
 * PurchaseActivity.dismissOwnedDialog with the dialog and which value.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogStaticListener implements DialogInterface.OnClickListener {
    public PurchaseDialogStaticListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.dismissOwnedDialog(dialogInterface, which);
    }
}
