/*
 * Observable source that, when subscribed, loads the user's stored progress oldest first, capped
 * by limit when it is non-null, and emits it as one PendingProgress.
 */
package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class ProgressLoadAction implements ObservableOnSubscribe {
    public final Integer limit;
    public final String userId;

    public ProgressLoadAction(Integer limit, String userId) {
        this.limit = limit;
        this.userId = userId;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        ProgressQueries.loadPendingProgress(this.limit, this.userId, emitter);
    }
}
