/*
 * RxJava error Consumer that casts the received object to Throwable and passes it to
 * AudioTrackManager.logTrackCompleteError.
 */
package com.lansalio.fluenz.manager;

public final class TrackErrorConsumer implements io.reactivex.functions.Consumer {

    @Override
    public final void accept(Object object) {
        AudioTrackManager.logTrackCompleteError((Throwable) object);
    }
}
