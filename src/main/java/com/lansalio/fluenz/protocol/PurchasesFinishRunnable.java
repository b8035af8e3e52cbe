/*
 * Runnable that StoreService.onPurchasesQueried posts through DApplication.runOnUiThread, so that
 * the listener's onFinish runs there with the purchases from the query.
 */
package com.lansalio.fluenz.protocol;

import java.util.List;

public final class PurchasesFinishRunnable implements Runnable {
    public final StoreService.NonConsumedPurchasesListener listener;
    public final List<com.android.billingclient.api.Purchase> purchases;

    public PurchasesFinishRunnable(StoreService.NonConsumedPurchasesListener outListener, List<com.android.billingclient.api.Purchase> queriedPurchases) {
        listener = outListener;
        purchases = queriedPurchases;
    }

    @Override
    public final void run() {
        StoreService.deliverPurchases(listener, purchases);
    }
}
