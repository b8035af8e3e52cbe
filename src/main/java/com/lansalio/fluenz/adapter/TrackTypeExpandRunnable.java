/*
 * Runnable bound to one TrackTypeExpandable whose run calls the static
 * TrackTypeExpandable.onSubTrackDeleted for it, so that step can be handed to anything that runs
 * Runnables.
 */
package com.lansalio.fluenz.adapter;

public final class TrackTypeExpandRunnable implements Runnable {
    public final TrackTypeExpandable trackTypeExpandable;

    public TrackTypeExpandRunnable(TrackTypeExpandable trackTypeExpandable) {
        this.trackTypeExpandable = trackTypeExpandable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TrackTypeExpandable.onSubTrackDeleted(this.trackTypeExpandable);
    }
}
