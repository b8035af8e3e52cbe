package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A b0_2 source that sends the deleted-track count for key to the emitter.
 */
public final class AudioTrackQueryAction implements ObservableOnSubscribe {
    public final String key;

    public AudioTrackQueryAction(String key) {
        this.key = key;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        AudioTrackQueries.emitDeletedCount(this.key, emitter);
    }
}
