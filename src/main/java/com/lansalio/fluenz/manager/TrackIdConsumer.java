/*
 * RxJava Consumer that casts each emitted item to Integer and passes it, with the captured
 * manager, track id and onDone callback, to AudioTrackManager.deleteTrackFiles. The captured
 * values are final fields, so they stay fixed for the consumer's lifetime.
 */
package com.lansalio.fluenz.manager;

public final class TrackIdConsumer implements io.reactivex.functions.Consumer {

    public final AudioTrackManager audioTrackManager;
    public final String trackId;
    public final Runnable onDone;

    public TrackIdConsumer(AudioTrackManager manager, String trackId, Runnable onDone) {
        this.audioTrackManager = manager;
        this.trackId = trackId;
        this.onDone = onDone;
    }

    @Override
    public final void accept(Object object) {
        AudioTrackManager.deleteTrackFiles(
                audioTrackManager,
                trackId,
                onDone,
                (Integer) object
        );
    }
}
