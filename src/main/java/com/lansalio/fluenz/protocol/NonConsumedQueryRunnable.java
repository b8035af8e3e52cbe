/*
 * Runnable that StoreService runs once billing is connected. It starts the asynchronous in-app
 * purchase query through StoreService.queryPurchases, which later reports to the stored listener.
 */
package com.lansalio.fluenz.protocol;

public final class NonConsumedQueryRunnable implements Runnable {
    public final StoreService storeService;
    public final StoreService.NonConsumedPurchasesListener listener;

    public NonConsumedQueryRunnable(StoreService service, StoreService.NonConsumedPurchasesListener outListener) {
        storeService = service;
        listener = outListener;
    }

    @Override
    public final void run() {
        StoreService.queryPurchases(storeService, listener);
    }
}
