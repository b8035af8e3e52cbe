/*
 * Stateless dialog button listener that forwards the dialog and the index of the pressed button to
 * the static TrackTypeExpandable.onConfirmDialogClick.
 */
package com.lansalio.fluenz.adapter;

import android.content.DialogInterface;

public final class TrackTypeConfirmDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackTypeExpandable.onConfirmDialogClick(dialogInterface, i);
    }
}
