/*
 * Stateless dialog listener that passes each button press, with its dialog and index unchanged, to
 * PendingActivationActivity's static onFirstDialogClick.
 */
package com.lansalio.fluenz.activity;

import android.content.DialogInterface;

public final class PendingActivationFirstDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PendingActivationActivity.onFirstDialogClick(dialogInterface, i);
    }
}
