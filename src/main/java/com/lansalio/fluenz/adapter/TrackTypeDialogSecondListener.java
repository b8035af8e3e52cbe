/*
 * Dialog button listener bound to one TrackTypeExpandable; each press calls the static
 * TrackTypeExpandable.onSecondDialogClick with that instance, the dialog and the index of the
 * pressed button.
 */
package com.lansalio.fluenz.adapter;

import android.content.DialogInterface;

public final class TrackTypeDialogSecondListener implements DialogInterface.OnClickListener {
    public final TrackTypeExpandable trackTypeExpandable;

    public TrackTypeDialogSecondListener(TrackTypeExpandable trackTypeExpandable) {
        this.trackTypeExpandable = trackTypeExpandable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackTypeExpandable.onSecondDialogClick(this.trackTypeExpandable, dialogInterface, i);
    }
}
