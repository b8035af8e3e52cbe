/*
 * RxJava completion Action that only delegates to ActivationManager.doNothing.
 */
package com.lansalio.fluenz.manager;

public final class ActivationCompleteAction implements io.reactivex.functions.Action {

    @Override
    public final void run() {
        ActivationManager.doNothing();
    }
}
