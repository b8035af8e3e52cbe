/*
 * Observable source that, when subscribed, deletes the given user's progress rows for the listed
 * exercise ids and emits the number of rows deleted.
 */
package com.lansalio.fluenz.persistence.queries;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class ProgressDeleteAction implements ObservableOnSubscribe {
    public final String[] exerciseIds;
    public final String userId;

    public ProgressDeleteAction(String[] exerciseIds, String userId) {
        this.exerciseIds = exerciseIds;
        this.userId = userId;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        ProgressQueries.deleteExerciseProgress(this.exerciseIds, this.userId, emitter);
    }
}
