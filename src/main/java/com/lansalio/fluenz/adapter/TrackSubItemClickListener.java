/*
 * View click listener that keeps one TrackSubItem and, on each click, calls the static
 * TrackSubItem.playTrack with that item and the clicked view.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;

public final class TrackSubItemClickListener implements View.OnClickListener {
    public final TrackSubItem trackSubItem;

    public TrackSubItemClickListener(TrackSubItem trackSubItem) {
        this.trackSubItem = trackSubItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TrackSubItem.playTrack(this.trackSubItem, view);
    }
}
