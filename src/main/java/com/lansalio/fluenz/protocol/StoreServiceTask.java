package com.lansalio.fluenz.protocol;

/**
 * Runs the pending call to {@link StoreService#logProductDetailsError}.
 **/
public final class StoreServiceTask implements Runnable {

    /** {@inheritDoc} **/
    @Override
    public void run() {
        // Static call with no arguments, so one instance can be reused or posted any number of
        // times.
        StoreService.logProductDetailsError();
    }
}
