package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A b0_2 source that sends the tracks for key to the emitter.
 */
public final class AudioTrackLoadAction implements ObservableOnSubscribe {
    public final String key;

    public AudioTrackLoadAction(String key) {
        this.key = key;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        AudioTrackQueries.emitTracks(this.key, emitter);
    }
}
