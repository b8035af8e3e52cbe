/*
 * Runnable that holds an activation manager and a billing Purchase, stored in the field named
 * priceCallback, and when run passes both to ActivationManager.forwardUpdatedPriceRefresh.
 */
package com.lansalio.fluenz.manager;

public final class ActivationFinishRunnable implements Runnable {

    public final ActivationManager activationManager;
    public final com.android.billingclient.api.Purchase priceCallback;

    public ActivationFinishRunnable(ActivationManager activationManager, com.android.billingclient.api.Purchase priceCallback) {
        this.activationManager = activationManager;
        this.priceCallback = priceCallback;
    }

    @Override
    public final void run() {
        ActivationManager.forwardUpdatedPriceRefresh(activationManager, priceCallback);
    }
}
