/*
 * Passes a dialog button press to PurchaseActivity.openTermsFromDisclaimer together with the
 * captured activity, the dialog and the which value, so the handler can act on that activity.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PurchaseDialogOptionListener implements DialogInterface.OnClickListener {
    public final PurchaseActivity purchaseActivity;

    public PurchaseDialogOptionListener(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        PurchaseActivity.openTermsFromDisclaimer(this.purchaseActivity, dialogInterface, which);
    }
}
