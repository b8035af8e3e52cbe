package com.lansalio.fluenz.manager;

public final class ActivationFinishRunnable implements Runnable {

    public final ActivationManager activationManager;
    public final d4.l_2 priceCallback;

    public ActivationFinishRunnable(ActivationManager activationManager, d4.l_2 priceCallback) {
        this.activationManager = activationManager;
        this.priceCallback = priceCallback;
    }

    @Override
    public final void run() {
        ActivationManager.forwardUpdatedPriceRefresh(activationManager, priceCallback);
    }
}
