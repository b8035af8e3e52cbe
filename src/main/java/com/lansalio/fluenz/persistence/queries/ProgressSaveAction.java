/*
 * Observable source that inserts the given values as one progress row when subscribed and emits
 * true on success or false otherwise.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentValues;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class ProgressSaveAction implements ObservableOnSubscribe {
    public final ContentValues values;

    public ProgressSaveAction(ContentValues values) {
        this.values = values;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        ProgressQueries.insertProgress(this.values, emitter);
    }
}
