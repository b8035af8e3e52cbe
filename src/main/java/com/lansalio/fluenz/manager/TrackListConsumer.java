/*
 * RxJava Consumer that passes each emitted item, cast to a raw List, with the captured listener
 * and track id to AudioTrackManager.notifyTrackInstalled. The raw cast leaves the element type
 * unchecked at this point.
 */
package com.lansalio.fluenz.manager;

import java.util.List;

public final class TrackListConsumer implements io.reactivex.functions.Consumer {

    public final AudioTrackManager.TrackListener trackListener;
    public final String trackId;

    public TrackListConsumer(AudioTrackManager.TrackListener listener, String trackId) {
        this.trackListener = listener;
        this.trackId = trackId;
    }

    @Override
    public final void accept(Object object) {
        AudioTrackManager.notifyTrackInstalled(
                trackListener,
                trackId,
                (List) object
        );
    }
}
