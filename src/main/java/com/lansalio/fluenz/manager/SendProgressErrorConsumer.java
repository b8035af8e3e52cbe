/*
 * Forwards a send error from an Rx stream to ProgressManager.onProgressSendError, casting the
 * untyped argument to Throwable.
 */
package com.lansalio.fluenz.manager;

/**
 * Rx consumer that hands a failure to send a page of progress to ProgressManager.
 */
public final class SendProgressErrorConsumer implements io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object object) {
        ProgressManager.onProgressSendError((Throwable) object);
    }
}
