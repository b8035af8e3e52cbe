package com.lansalio.fluenz.protocol;

/**
 * Failure handler for a bookmark poll.
 */
public final class SyncErrorConsumer implements f7.g_2 {
    @Override
    public final void accept(Object error) {
        BookmarkSyncTask.handleFailure((Throwable) error);
    }
}
