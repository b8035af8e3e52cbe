package com.lansalio.fluenz.manager;

public final class ActivationStepRunnable implements Runnable {

    public final ActivationManager activationManager;
    public final d4.l_2 priceCallback;

    public ActivationStepRunnable(ActivationManager activationManager, d4.l_2 priceCallback) {
        this.activationManager = activationManager;
        this.priceCallback = priceCallback;
    }

    @Override
    public final void run() {
        ActivationManager.forwardUpdatedPrice(activationManager, priceCallback);
    }
}
