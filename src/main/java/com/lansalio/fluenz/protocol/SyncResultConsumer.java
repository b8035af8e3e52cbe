/*
 * RxJava consumer for a bookmark sync reply. It casts the reply to ProgressData and passes it to
 * BookmarkSyncTask.handleResult, together with the originating task, whose manager handles the
 * result.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.parser.ProgressData;

public final class SyncResultConsumer implements io.reactivex.functions.Consumer {
    public final BookmarkSyncTask syncTask;

    public SyncResultConsumer(BookmarkSyncTask task) {
        this.syncTask = task;
    }

    @Override
    public final void accept(Object progressData) {
        BookmarkSyncTask.handleResult(this.syncTask, (ProgressData) progressData);
    }
}
