/*
 * Runnable that captures a PendingActivationActivity$1 instance; running it only calls the static
 * runPendingTask on that instance.
 */
package com.lansalio.fluenz.activity;

public final class PendingActivationTaskRunnable implements Runnable {

    public final PendingActivationActivity$1 callback;

    public PendingActivationTaskRunnable(PendingActivationActivity$1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        PendingActivationActivity$1.runPendingTask(this.callback);
    }
}
