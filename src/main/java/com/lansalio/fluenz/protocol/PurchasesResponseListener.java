package com.lansalio.fluenz.protocol;

import java.util.List;

/**
 * Receives the in-app purchases query result and forwards it to the caller's listener.
 */
public final class PurchasesResponseListener implements d4.o_2 {
    public final StoreService.NonConsumedPurchasesListener listener;

    public PurchasesResponseListener(StoreService.NonConsumedPurchasesListener outListener) {
        listener = outListener;
    }

    @Override
    public final void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
        StoreService.onPurchasesQueried(listener, billingResult, purchases);
    }
}
