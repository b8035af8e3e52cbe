/*
 * Error path for the purchase query. StoreService runs it when billing setup fails, and it posts
 * the listener's error callback through postErrorToUi.
 */
package com.lansalio.fluenz.protocol;

public final class QueryErrorRunnable implements Runnable {
    public final StoreService.NonConsumedPurchasesListener listener;

    public QueryErrorRunnable(StoreService.NonConsumedPurchasesListener outListener) {
        listener = outListener;
    }

    @Override
    public final void run() {
        StoreService.postErrorToUi(listener);
    }
}
