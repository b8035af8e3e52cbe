/*
 * Runnable that holds a track listener and a track id and, when run, passes them to
 * AudioTrackManager.notifyDownloadError.
 */
package com.lansalio.fluenz.manager;

public final class TrackListenerRunnable implements Runnable {

    public final AudioTrackManager.TrackListener trackListener;
    public final String trackId;

    public TrackListenerRunnable(AudioTrackManager.TrackListener listener, String trackId) {
        this.trackListener = listener;
        this.trackId = trackId;
    }

    @Override
    public final void run() {
        AudioTrackManager.notifyDownloadError(trackListener, trackId);
    }
}
