/*
 * Stateless dialog button listener that forwards the dialog and the index of the pressed button to
 * TrackTypeExpandable.onCancelDialogClick.
 */
package com.lansalio.fluenz.adapter;

import android.content.DialogInterface;

public final class TrackTypeCancelDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackTypeExpandable.onCancelDialogClick(dialogInterface, i);
    }
}
