/*
 * Dialog button listener that captures a PendingActivationActivity and one PendingItem when it is
 * built. Each press reaches the static onPendingListDialogClick with the item this listener was
 * built for, plus the dialog and the button index.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

import billing.PendingItem;

public final class PendingActivationDialogWithInputClickListener implements DialogInterface.OnClickListener {

    public final PendingActivationActivity activity;
    public final PendingItem item;

    public PendingActivationDialogWithInputClickListener(PendingActivationActivity activity, PendingItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PendingActivationActivity.onPendingListDialogClick(this.activity, this.item, dialogInterface, i);
    }
}
