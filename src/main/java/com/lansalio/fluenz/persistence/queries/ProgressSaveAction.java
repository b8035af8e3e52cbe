package com.lansalio.fluenz.persistence.queries;

import android.content.ContentValues;

import x6.d0_2;
import x6.e0_2;

/**
 * A source that inserts one progress row and emits whether the insert succeeded.
 */
public final class ProgressSaveAction implements e0_2 {
    public final ContentValues values;

    public ProgressSaveAction(ContentValues values) {
        this.values = values;
    }

    @Override
    public final void a(d0_2 emitter) {
        ProgressQueries.insertProgress(this.values, emitter);
    }
}
