/*
 * Runnable that calls PurchaseActivity.goBack on the activity captured at construction, so the
 * call can be handed off and run later.
 */
package com.lansalio.fluenz.activity;

public final class PurchaseRefreshRunnable implements Runnable {
    public final PurchaseActivity purchaseActivity;

    public PurchaseRefreshRunnable(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PurchaseActivity.goBack(this.purchaseActivity);
    }
}
