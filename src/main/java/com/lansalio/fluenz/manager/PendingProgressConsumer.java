/*
 * RxJava Consumer that casts each emitted item to PendingProgress and passes it, with the track id
 * and user captured at construction, to ProgressManager.uploadProgress.
 */
package com.lansalio.fluenz.manager;

import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.domain.User;

public final class PendingProgressConsumer implements io.reactivex.functions.Consumer {

    public final String trackId;
    public final User user;

    public PendingProgressConsumer(String trackId, User user) {
        this.trackId = trackId;
        this.user = user;
    }

    @Override
    public final void accept(Object object) {
        ProgressManager.uploadProgress(trackId, user, (PendingProgress) object);
    }
}
