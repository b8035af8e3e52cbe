/*
 * Receives an RxJava error value and passes it, cast to Throwable, to
 * PurchaseActivity.reportRelatedProductsError with the captured activity; a value of another type
 * throws ClassCastException.
 */
package com.lansalio.fluenz.activity;

import io.reactivex.functions.Consumer;

public final class PurchaseErrorConsumer implements Consumer {
    public final PurchaseActivity purchaseActivity;

    public PurchaseErrorConsumer(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object error) {
        PurchaseActivity.reportRelatedProductsError(this.purchaseActivity, (Throwable) error);
    }
}
