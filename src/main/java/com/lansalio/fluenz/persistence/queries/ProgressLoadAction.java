package com.lansalio.fluenz.persistence.queries;

import x6.d0_2;
import x6.e0_2;

/**
 * A source that emits one user's pending progress; a null limit loads every row.
 */
public final class ProgressLoadAction implements e0_2 {
    public final Integer limit;
    public final String userId;

    public ProgressLoadAction(Integer limit, String userId) {
        this.limit = limit;
        this.userId = userId;
    }

    @Override
    public final void a(d0_2 emitter) {
        ProgressQueries.loadPendingProgress(this.limit, this.userId, emitter);
    }
}
