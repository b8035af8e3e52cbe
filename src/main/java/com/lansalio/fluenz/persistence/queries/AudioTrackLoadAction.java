package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A source that sends the tracks for the track code to the emitter.
 */
public final class AudioTrackLoadAction implements ObservableOnSubscribe {
    public final String trackCode;

    public AudioTrackLoadAction(String trackCode) {
        this.trackCode = trackCode;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        AudioTrackQueries.emitTracks(this.trackCode, emitter);
    }
}
