/*
 * Forwards an error from an Rx stream to ProgressManager.onProgressFetchError, casting the untyped
 * argument to Throwable.
 */
package com.lansalio.fluenz.manager;

/**
 * Rx consumer that hands a failure to read the pending progress to ProgressManager.
 */
public final class FetchProgressErrorConsumer implements io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object object) {
        ProgressManager.onProgressFetchError((Throwable) object);
    }
}
