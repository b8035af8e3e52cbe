/*
 * Dialog button listener that captures a TrackTypeExpandable and a ContentHolder when it is
 * created, then on each button press forwards both, along with the dialog and the index of the
 * pressed button, to the static TrackTypeExpandable.onDownloadDialogClick.
 */
package com.lansalio.fluenz.adapter;

import android.content.DialogInterface;

public final class TrackTypeContentDialogListener implements DialogInterface.OnClickListener {
    public final TrackTypeExpandable trackTypeExpandable;
    public final TrackTypeExpandable.ContentHolder contentHolder;

    public TrackTypeContentDialogListener(TrackTypeExpandable trackTypeExpandable, TrackTypeExpandable.ContentHolder contentHolder) {
        this.trackTypeExpandable = trackTypeExpandable;
        this.contentHolder = contentHolder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackTypeExpandable.onDownloadDialogClick(this.trackTypeExpandable, this.contentHolder, dialogInterface, i);
    }
}
