/*
 * Passes a dialog button press to PurchaseActivity.backFromErrorDialog together with the captured
 * activity, the dialog and the which value, so the handler can act on that activity.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogCancelListener implements DialogInterface.OnClickListener {
    public final PurchaseActivity purchaseActivity;

    public PurchaseDialogCancelListener(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.backFromErrorDialog(this.purchaseActivity, dialogInterface, which);
    }
}
