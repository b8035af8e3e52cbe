package com.lansalio.fluenz.persistence.queries;

import x6.d0_2;
import x6.e0_2;

/**
 * A source that deletes the given exercise progress for one user. An empty id array yields the
 * placeholder "()".
 */
public final class ProgressDeleteAction implements e0_2 {
    public final String[] exerciseIds;
    public final String userId;

    public ProgressDeleteAction(String[] exerciseIds, String userId) {
        this.exerciseIds = exerciseIds;
        this.userId = userId;
    }

    @Override
    public final void a(d0_2 emitter) {
        ProgressQueries.deleteExerciseProgress(this.exerciseIds, this.userId, emitter);
    }
}
