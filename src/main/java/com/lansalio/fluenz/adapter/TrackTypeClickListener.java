/*
 * View click listener that holds one TrackTypeExpandable; each click calls the static
 * TrackTypeExpandable.onTrackTypeClick with that instance and the clicked view.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;

public final class TrackTypeClickListener implements View.OnClickListener {
    public final TrackTypeExpandable trackTypeExpandable;

    public TrackTypeClickListener(TrackTypeExpandable trackTypeExpandable) {
        this.trackTypeExpandable = trackTypeExpandable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TrackTypeExpandable.onTrackTypeClick(this.trackTypeExpandable, view);
    }
}
