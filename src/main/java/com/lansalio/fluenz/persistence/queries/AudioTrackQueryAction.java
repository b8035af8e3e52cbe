package com.lansalio.fluenz.persistence.queries;

import x6.d0_2;
import x6.e0_2;

/**
 * A b0_2 source that sends the deleted-track count for key to the emitter.
 */
public final class AudioTrackQueryAction implements e0_2 {
    public final String key;

    public AudioTrackQueryAction(String key) {
        this.key = key;
    }

    @Override
    public final void a(d0_2 emitter) {
        AudioTrackQueries.emitDeletedCount(this.key, emitter);
    }
}
