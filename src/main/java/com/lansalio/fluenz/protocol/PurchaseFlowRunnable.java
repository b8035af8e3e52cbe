/*
 * Runnable that opens the billing purchase screen for one product from the given Activity once the
 * billing client is ready. The outcome reaches the PurchasesUpdatedListener given to the
 * StoreService constructor, not this class.
 */
package com.lansalio.fluenz.protocol;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

public final class PurchaseFlowRunnable implements Runnable {
    public final StoreService storeService;
    public final SkuDetails productDetails;
    public final Activity activity;

    public PurchaseFlowRunnable(StoreService service, SkuDetails product, Activity context) {
        storeService = service;
        productDetails = product;
        activity = context;
    }

    @Override
    public final void run() {
        StoreService.launchBillingFlow(storeService, productDetails, activity);
    }
}
