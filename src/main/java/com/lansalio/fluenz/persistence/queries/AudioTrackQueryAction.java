package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A source that sends the deleted-track count for the track code to the emitter.
 */
public final class AudioTrackQueryAction implements ObservableOnSubscribe {
    public final String trackCode;

    public AudioTrackQueryAction(String trackCode) {
        this.trackCode = trackCode;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        AudioTrackQueries.emitDeletedCount(this.trackCode, emitter);
    }
}
