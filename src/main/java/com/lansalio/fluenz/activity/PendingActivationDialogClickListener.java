/*
 * Dialog button listener holding one PendingActivationActivity. Each press calls the static
 * onConfirmBackDialogClick with that activity, the dialog and the button index, so the activity
 * decides what each button does.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PendingActivationDialogClickListener implements DialogInterface.OnClickListener {

    public final PendingActivationActivity activity;

    public PendingActivationDialogClickListener(PendingActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PendingActivationActivity.onConfirmBackDialogClick(this.activity, dialogInterface, i);
    }
}
