/*
 * Dialog button listener bound to one TrackTypeExpandable; each press calls the static
 * TrackTypeExpandable.onDismissDialogClick with that instance, the dialog and the index of the
 * pressed button.
 */
package com.lansalio.fluenz.adapter;

import android.content.DialogInterface;

public final class TrackTypeDialogDismissListener implements DialogInterface.OnClickListener {
    public final TrackTypeExpandable trackTypeExpandable;

    public TrackTypeDialogDismissListener(TrackTypeExpandable trackTypeExpandable) {
        this.trackTypeExpandable = trackTypeExpandable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackTypeExpandable.onDismissDialogClick(this.trackTypeExpandable, dialogInterface, i);
    }
}
