/*
 * Adapter from the billing library's purchase query callback to StoreService.onPurchasesQueried.
 * It carries the app-level listener so that the reply can be routed back to it.
 */
package com.lansalio.fluenz.protocol;

import java.util.List;

public final class PurchasesResponseListener implements com.android.billingclient.api.PurchasesResponseListener {
    public final StoreService.NonConsumedPurchasesListener listener;

    public PurchasesResponseListener(StoreService.NonConsumedPurchasesListener outListener) {
        listener = outListener;
    }

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        StoreService.onPurchasesQueried(listener, billingResult, purchases);
    }
}
