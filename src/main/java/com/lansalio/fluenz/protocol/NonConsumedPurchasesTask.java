package com.lansalio.fluenz.protocol;

/**
 * Runs the pending call to {@link StoreService#reportError} for a listener.
 **/
public final class NonConsumedPurchasesTask implements Runnable {

    /**
     * Passed unchanged to the static report call; may be null if the caller passed null.
     */
    public final StoreService.NonConsumedPurchasesListener listener;

    /** Initialize a NonConsumedPurchasesTask **/
    public NonConsumedPurchasesTask(StoreService.NonConsumedPurchasesListener listener) {
        this.listener = listener;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        StoreService.reportError(listener);
    }
}
