/*
 * RxJava error consumer that hands each throwable, along with the stored callback, to
 * FluenzServiceManager.logBackgroundFetchError.
 */
package com.lansalio.fluenz.protocol;

public final class ServiceErrorConsumer implements io.reactivex.functions.Consumer {
    public final Runnable onError;

    public ServiceErrorConsumer(Runnable error) {
        this.onError = error;
    }

    @Override
    public final void accept(Object throwable) {
        FluenzServiceManager.logBackgroundFetchError(this.onError, (Throwable) throwable);
    }
}
