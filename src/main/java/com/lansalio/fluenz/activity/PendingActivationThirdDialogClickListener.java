/*
 * Stateless dialog listener that passes each button press, with its dialog and index, to
 * PendingActivationActivity's static dismissPendingDialog.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PendingActivationThirdDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PendingActivationActivity.dismissPendingDialog(dialogInterface, i);
    }
}
