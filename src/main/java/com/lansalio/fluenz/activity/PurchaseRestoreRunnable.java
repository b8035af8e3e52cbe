/*
 * Wraps the static PurchaseActivity.doNothing as an RxJava Action, for places that require one.
 */
package com.lansalio.fluenz.activity;

import io.reactivex.functions.Action;

public final class PurchaseRestoreRunnable implements Action {
    public PurchaseRestoreRunnable() {
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        PurchaseActivity.doNothing();
    }
}
