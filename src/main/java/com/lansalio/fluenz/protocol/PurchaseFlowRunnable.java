package com.lansalio.fluenz.protocol;

import android.app.Activity;

import billing.s_2;

/**
 * Deferred purchase launch, run once billing is connected.
 */
public final class PurchaseFlowRunnable implements Runnable {
    public final StoreService storeService;
    public final s_2 productDetails;
    public final Activity activity;

    public PurchaseFlowRunnable(StoreService service, s_2 product, Activity context) {
        storeService = service;
        productDetails = product;
        activity = context;
    }

    @Override
    public final void run() {
        StoreService.launchBillingFlow(storeService, productDetails, activity);
    }
}
