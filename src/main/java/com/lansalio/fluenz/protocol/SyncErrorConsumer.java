/*
 * RxJava error consumer for the bookmark request. It casts the error to Throwable and passes it to
 * BookmarkSyncTask.handleFailure.
 */
package com.lansalio.fluenz.protocol;

public final class SyncErrorConsumer implements io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object error) {
        BookmarkSyncTask.handleFailure((Throwable) error);
    }
}
