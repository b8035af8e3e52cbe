/*
 * RxJava error Consumer that passes the failure as a Throwable, together with the captured track
 * id and onDone callback, to AudioTrackManager.logUninstallError.
 */
package com.lansalio.fluenz.manager;

public final class TrackFailureConsumer implements io.reactivex.functions.Consumer {

    public final String trackId;
    public final Runnable onDone;

    public TrackFailureConsumer(String trackId, Runnable onDone) {
        this.trackId = trackId;
        this.onDone = onDone;
    }

    @Override
    public final void accept(Object object) {
        AudioTrackManager.logUninstallError(
                trackId,
                onDone,
                (Throwable) object
        );
    }
}
