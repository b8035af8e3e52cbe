/*
 * View click listener that captures a TrackTypeExpandable and a ContentHolder when it is created,
 * so that a later click calls TrackTypeExpandable.onDownloadClick with that same pair plus the
 * clicked view.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;

public final class TrackTypeContentClickListener implements View.OnClickListener {
    public final TrackTypeExpandable trackTypeExpandable;
    public final TrackTypeExpandable.ContentHolder contentHolder;

    public TrackTypeContentClickListener(TrackTypeExpandable trackTypeExpandable, TrackTypeExpandable.ContentHolder contentHolder) {
        this.trackTypeExpandable = trackTypeExpandable;
        this.contentHolder = contentHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TrackTypeExpandable.onDownloadClick(this.trackTypeExpandable, this.contentHolder, view);
    }
}
